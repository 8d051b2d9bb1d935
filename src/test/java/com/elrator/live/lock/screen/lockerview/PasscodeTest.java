/*
 * Tests the passcode page on a lock whose PASSCODE is stored as 2580 and enabled, shown fresh
 * before each test. The tests cover unlocking with the right code, the wait after repeated wrong
 * codes, the cancel key, the camera key waiting for the code, and the keypad's digit order.
 */
package com.elrator.live.lock.screen.lockerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.elrator.live.lock.screen.LockScreenTestBase;
import com.elrator.live.lock.screen.R;
import com.elrator.live.lock.screen.livelocker.ServiceLockerLayout;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PasscodeTest extends LockScreenTestBase {

    private ServiceLockerLayout lock;

    @Before
    public void lockWithAPasscode() {
        prefs.edit().putString("PASSCODE", "2580").putBoolean("ENABLE_PASSCODE", true).commit();
        lock = showLock();
    }

    private View key(int id) {
        return lock.findViewById(id);
    }

    private String message() {
        return ((TextView) lock.findViewById(R.id.passcode_msg)).getText().toString();
    }

    @Test
    public void theSlideAsksForThePasscodeAndTheRightOneUnlocks() {
        slide(lock, lock.getWidth() - 1);
        assertTrue(key(R.id.passcode_msg).isShown());
        assertNotNull(lockWindow());

        enterCode(lock, "258");
        // Three digits leave three characters in the dots view while the lock stays; the fourth
        // digit completes 2580.
        assertEquals(3, ((TextView) key(R.id.passcode_dots)).getText().length());
        enterCode(lock, "0");

        assertNull(lockWindow());
    }

    @Test
    public void theFifthWrongCodeLocksTheKeysForThirtySeconds() {
        key(R.id.open_pLocker).performClick();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        for (int attempt = 1; attempt <= 4; attempt++) {
            enterCode(lock, "1111");
            // Four wrong codes leave the keys enabled. The last wrong attempt vibrated for 100 ms
            // and left the wrong-code message.
            assertTrue(key(R.id.key_0).isEnabled());
        }
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        assertEquals(app.getString(R.string.passcode_wrong), message());

        enterCode(lock, "1111");
        // The fifth wrong code disables the keys. One second later the message counts 29 seconds
        // left, so the wait is 30 seconds.
        assertFalse(key(R.id.key_0).isEnabled());
        idleFor(1000);
        assertEquals(app.getString(R.string.more_wait_moment, 29), message());
        idleFor(27 * 1000);
        assertFalse(key(R.id.key_0).isEnabled());

        // After 31 s in all, the keys return with the prompt, and the right code unlocks.
        idleFor(3 * 1000);
        assertTrue(key(R.id.key_0).isEnabled());
        assertEquals(app.getString(R.string.passcode_prompt), message());
        enterCode(lock, "2580");
        assertNull(lockWindow());
    }

    @Test
    public void cancelHidesThePageAndDropsThePendingCamera() {
        key(R.id.open_cPannel).performClick();
        // Under a passcode the camera key opens the passcode page and hides the panel instead of
        // unlocking.
        key(R.id.camera_key).performClick();
        assertTrue(key(R.id.passcode_msg).isShown());
        assertFalse(key(R.id.sortcut_pannel).isShown());

        key(R.id.passcode_cancel).performClick();
        assertFalse(key(R.id.passcode_msg).isShown());

        key(R.id.open_pLocker).performClick();
        enterCode(lock, "2580");
        assertNull(lockWindow());
        // No activity starts after the right code, so cancel dropped the pending camera intent.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theCameraOpensOnlyAfterTheRightCode() {
        key(R.id.open_cPannel).performClick();
        key(R.id.camera_key).performClick();
        assertNotNull(lockWindow());
        // The camera waits while the lock is shown and starts only once 2580 is entered.
        assertNull(shadowOf(app).getNextStartedActivity());

        enterCode(lock, "2580");

        assertNull(lockWindow());
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theKeysCarryEachDigitShuffledWhenAsked() {
        // By default the keys read 1 to 9 and then 0, as on a phone keypad.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"), keyDigits());

        prefs.edit().putBoolean("RANDOM_KEYBOARD", true).commit();
        slide(lock, lock.getWidth() - 1);
        enterCode(lock, "2580");
        // The lock shown again after the unlock lays out its keys with the new setting.
        lock = showLock();
        List<String> shuffled = keyDigits();

        assertNotEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0"), shuffled);
        // Once sorted, the shuffled labels still hold each digit exactly once.
        Collections.sort(shuffled);
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"), shuffled);
    }

    private List<String> keyDigits() {
        List<String> digits = new ArrayList<String>();
        for (int id : DIGIT_KEYS)
            digits.add(((TextView) key(id)).getText().toString());
        return digits;
    }
}
