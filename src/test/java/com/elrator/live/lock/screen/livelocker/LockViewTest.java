/*
 * Tests the lock window through the base class's helpers. press sends a key's down and up and
 * reports whether both were consumed, and frameAfter advances the main looper's clock before
 * drawing a frame. Comparing two frames taken 100 ms apart shows whether the background animation
 * is running. The tests cover pausing on screen-off, the slide and volume-key unlocks, the clock,
 * the camera key and the volume bar.
 */
package com.elrator.live.lock.screen.livelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrator.live.lock.screen.LockScreenTestBase;
import com.elrator.live.lock.screen.R;
import com.elrator.live.lock.screen.lockerview.TitliView;
import com.elrator.live.lock.screen.lockservice.LiveLockServices;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LockViewTest extends LockScreenTestBase {

    private static boolean press(View lock, int keyCode) {
        boolean down = lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        boolean up = lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // This is true only if the lock consumed both events; false means the key passes on to the
        // system.
        return down && up;
    }

    private static Bitmap frameAfter(TitliView view, long millis) {
        idleFor(millis);
        return drawFrame(view);
    }

    @Test
    public void screenOffPausesTheLockAndHidesItsPagesScreenOnResumesIt() {
        prefs.edit().putString("PASSCODE", "1234").putBoolean("ENABLE_PASSCODE", true).commit();
        startScreenService();
        screenOff();
        ServiceLockerLayout lock = lockWindow();
        TitliView background = (TitliView) lock.findViewById(R.id.image_lock_background);
        createSurface(background);
        // Reporting LiveLockServices as running makes the later screen-off start no new service,
        // as the empty list confirms.
        reportRunning(LiveLockServices.class);
        View page = lock.findViewById(R.id.page_three);
        View panel = lock.findViewById(R.id.sortcut_pannel);

        lock.findViewById(R.id.open_pLocker).performClick();
        assertTrue(page.findViewById(R.id.passcode_msg).isShown());
        List<Service> started = screenOff();
        assertTrue(started.isEmpty());
        assertFalse(page.findViewById(R.id.passcode_msg).isShown());
        // Equal frames 100 ms apart mean the animation stopped with the screen; after screen-on
        // they differ again.
        assertTrue(frameAfter(background, 0).sameAs(frameAfter(background, 100)));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertFalse(frameAfter(background, 0).sameAs(frameAfter(background, 100)));

        lock.findViewById(R.id.open_cPannel).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        screenOff();
        // Screen-off also closes the shortcut panel that was opened above.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void draggingTheSkullToTheRightEndUnlocks() {
        showLock();
        ServiceLockerLayout lock = lockWindow();

        // Half way along is not enough to unlock. Only the right end removes the window, stops the
        // service and vibrates for 80 ms.
        slide(lock, lock.getWidth() / 2f);
        assertNotNull(lockWindow());

        slide(lock, lock.getWidth() - 1);
        assertNull(lockWindow());
        assertTrue(shadowOf(lockService).isStoppedBySelf());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(80, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void twoVolumePressesWithinASecondUnlock() {
        ServiceLockerLayout lock = showLock();

        assertTrue(press(lock, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The two presses are 700 ms apart, which is under a second, and the two keys need not be
        // the same.
        idleFor(700);
        assertNotNull(lockWindow());
        assertTrue(press(lock, KeyEvent.KEYCODE_VOLUME_UP));

        assertNull(lockWindow());
    }

    @Test
    public void volumePressesASecondApartOrUnderAPasscodeDoNotUnlock() {
        ServiceLockerLayout lock = showLock();
        press(lock, KeyEvent.KEYCODE_VOLUME_DOWN);
        // With the presses 1200 ms apart the lock stays, and the slide then unlocks to clear it
        // before the passcode case.
        idleFor(1200);
        press(lock, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertNotNull(lockWindow());
        slide(lock, lock.getWidth() - 1);

        prefs.edit().putString("PASSCODE", "1234").putBoolean("ENABLE_PASSCODE", true).commit();
        lock = showLock();
        press(lock, KeyEvent.KEYCODE_VOLUME_DOWN);
        idleFor(500);
        // Under a passcode the presses are still consumed, yet the window stays.
        assertTrue(press(lock, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertNotNull(lockWindow());
    }

    @Test
    public void withQuickUnlockOffVolumeKeysPassOnAndTheBarFollowsTheVolume() {
        prefs.edit().putBoolean("KEY_QUICK_UNLOCK", false).commit();
        ServiceLockerLayout lock = showLock();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);

        // With KEY_QUICK_UNLOCK off, the lock does not consume volume keys, so they reach the
        // system.
        assertFalse(press(lock, KeyEvent.KEYCODE_VOLUME_DOWN));
        idleFor(300);
        assertFalse(press(lock, KeyEvent.KEYCODE_VOLUME_DOWN));

        assertNotNull(lockWindow());
        // The bar ends at the volume of 2 set after the lock appeared, so it follows the ring
        // stream rather than keeping its first value.
        assertEquals(2, ((SeekBar) lock.findViewById(R.id.volume_bar)).getProgress());
    }

    @Test
    public void theClockShowsTheTimeAndFollowsATimeChange() {
        ServiceLockerLayout lock = showLock();
        TextView time = (TextView) lock.findViewById(R.id.time_view);
        TextView amPm = (TextView) lock.findViewById(R.id.pm_am_view);
        TextView date = (TextView) lock.findViewById(R.id.date_view);
        // Emptying the fields proves that the time-change broadcast refills them.
        time.setText("");
        amPm.setText("");
        date.setText("");
        List<String> before = clockNow();

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle();

        List<String> shown = Arrays.asList(time.getText().toString(), amPm.getText().toString(),
                date.getText().toString());
        // The minute may turn between the two readings, so a match with either one counts.
        assertTrue(shown + " at " + before, shown.equals(before) || shown.equals(clockNow()));
    }

    /** What the clock shows now: " hh:mm", AM or PM, "EEEE,MMM dd". */
    private static List<String> clockNow() {
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // hh is the 12-hour hour, hence the separate AM or PM taken from the 24-hour HOUR_OF_DAY.
        // For example, 13:05 gives " 01:05" and PM.
        return Arrays.asList(new SimpleDateFormat(" hh:mm", Locale.ENGLISH).format(now),
                calendar.get(Calendar.HOUR_OF_DAY) < 12 ? "AM" : "PM",
                new SimpleDateFormat("EEEE,MMM dd", Locale.ENGLISH).format(now));
    }

    @Test
    public void theCameraKeyUnlocksAndOpensTheCamera() {
        ServiceLockerLayout lock = showLock();
        lock.findViewById(R.id.open_cPannel).performClick();
        assertTrue(lock.findViewById(R.id.camera_key).isShown());

        // Without a passcode the camera key unlocks at once and then starts the still-image camera
        // activity.
        lock.findViewById(R.id.camera_key).performClick();

        assertNull(lockWindow());
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
    }

    @Test
    public void movingTheVolumeBarSetsTheRingVolume() {
        ServiceLockerLayout lock = showLock();
        lock.findViewById(R.id.open_cPannel).performClick();
        SeekBar bar = (SeekBar) lock.findViewById(R.id.volume_bar);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), bar.getMax());
        int before = audio.getStreamVolume(AudioManager.STREAM_RING);

        // A key press counts as a user change, so the bar's listener sets the ring volume; here
        // the bar moves by one step.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));

        assertEquals(before + 1, bar.getProgress());
        assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_RING));
    }
}
