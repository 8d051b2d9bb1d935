/*
 * Drives the two lock services through a boot broadcast, screen-off and simulated phone call
 * states. It checks which services started and in what order, whether the lock window was added,
 * when its keep-screen-on flag clears, and how its visibility follows the call state.
 */
package com.elrator.live.lock.screen.lockservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.elrator.live.lock.screen.LockScreenTestBase;
import com.elrator.live.lock.screen.livelocker.ServiceLockerLayout;

import org.junit.Test;

import java.util.List;

public class LockServicesTest extends LockScreenTestBase {

    @Test
    public void bootStartsBothServicesAndTheLockShows() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        List<Service> started = runStartedServices();

        // Boot must start exactly two services, the screen and call service first and the lock
        // service second.
        assertEquals(2, started.size());
        assertTrue(started.get(0) instanceof ScreenCallRecieverServices);
        assertTrue(started.get(1) instanceof LiveLockServices);
        assertNotNull(lockWindow());
    }

    @Test
    public void screenOffAddsTheLockWindowThatKeepsTheScreenOnForTenSeconds() {
        startScreenService();

        List<Service> started = screenOff();

        assertTrue(started.get(0) instanceof LiveLockServices);
        ServiceLockerLayout lock = lockWindow();
        assertNotNull(lock);
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking with the flag isolates that one bit, which is set right after the window is
        // added and must read 0 after ten simulated seconds.
        assertEquals(keepOn, ((WindowManager.LayoutParams) lock.getLayoutParams()).flags & keepOn);
        idleFor(10 * 1000);
        assertEquals(0, ((WindowManager.LayoutParams) lock.getLayoutParams()).flags & keepOn);
    }

    @Test
    public void screenOffWithTheLockSwitchedOffAddsNoWindowAndStops() {
        // commit writes the setting synchronously, so it is stored before the screen service
        // starts.
        prefs.edit().putBoolean("KEY_ENABLE_LOCKSCREEN", false).commit();
        startScreenService();

        List<Service> started = screenOff();

        assertNull(lockWindow());
        // The first service started on screen-off must have stopped itself.
        assertTrue(shadowOf(started.get(0)).isStoppedBySelf());
    }

    @Test
    public void ringingHidesTheLockAndTheCallsEndShowsItAgain() {
        ScreenCallRecieverServices.start(app);
        // The first started service is kept so it can be destroyed later in the test.
        Service screen = runStartedServices().get(0);
        ServiceLockerLayout lock = showLock();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(View.GONE, lock.getVisibility());
        // Ringing hides the lock without removing its window, and LiveLockServices.isStarted reads
        // false while the call rings.
        assertTrue(lock.isAttachedToWindow());
        assertFalse(LiveLockServices.isStarted);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals(View.VISIBLE, lock.getVisibility());

        // once the screen service is gone, calls no longer hide the lock
        screen.onDestroy();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(View.VISIBLE, lock.getVisibility());
    }
}
