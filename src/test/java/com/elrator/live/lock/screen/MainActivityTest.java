/*
 * Drives MainActivity under Robolectric. open launches it as the launcher would and runs it to
 * resumed, tap clicks a preference and drains the main looper, and the base class's
 * runStartedServices creates the services the activity asked for. Each test then checks stored
 * preferences, started services or the lock window.
 */
package com.elrator.live.lock.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.elrator.live.lock.screen.livelocker.ServiceLockerLayout;
import com.elrator.live.lock.screen.lockservice.ScreenCallRecieverServices;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends LockScreenTestBase {

    private MainActivity open() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private static void tap(MainActivity activity, String key) {
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
        idle();
    }

    /** The start: what the launcher's tap shows, and the services it starts. */
    @Test
    public void opensFromTheLauncher() {
        MainActivity activity = open();

        PreferenceScreen screen = activity.getPreferenceScreen();
        System.out.println(activity.getTitle() + " shows:");
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            String box = !(preference instanceof CheckBoxPreference) ? ""
                    : ((CheckBoxPreference) preference).isChecked() ? "[x] " : "[ ] ";
            System.out.println("  " + box + preference.getTitle() + (preference.isEnabled() ? "" : " (disabled)"));
        }
        // The printed lines record the permission request and the settings page opened by
        // askPermissions; only the service count and the notification are asserted.
        System.out.println("It asks for " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                + " and opens " + shadowOf(app).getNextStartedActivity().getAction());
        List<Service> started = runStartedServices();
        for (Service service : started)
            System.out.println("It started " + service.getClass().getSimpleName());

        // Exactly one service is started: onCreate starts only the screen service, and it runs in
        // the foreground with this notification text.
        assertEquals(1, started.size());
        assertTrue(started.get(0) instanceof ScreenCallRecieverServices);
        Notification note = shadowOf(started.get(0)).getLastForegroundNotification();
        assertEquals("Lockscreen is Running", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void switchingTheLockOffStopsTheScreenServiceAndOnLocksAgain() {
        MainActivity activity = open();
        Service screen = runStartedServices().get(0);

        // The switch starts checked, so this tap stores false and sends the disabled broadcast.
        tap(activity, "KEY_ENABLE_LOCKSCREEN");
        assertFalse(prefs.getBoolean("KEY_ENABLE_LOCKSCREEN", true));
        assertTrue(shadowOf(screen).isStoppedBySelf());
        // Robolectric only records stopSelf, so the test destroys the service itself before
        // checking that a screen-off now starts nothing.
        screen.onDestroy();
        assertTrue(screenOff().isEmpty());

        // Checking the switch again starts the screen service anew, and the next screen-off adds
        // the lock window.
        tap(activity, "KEY_ENABLE_LOCKSCREEN");
        assertTrue(runStartedServices().get(0) instanceof ScreenCallRecieverServices);
        screenOff();
        assertNotNull(lockWindow());
    }

    @Test
    public void previewShowsTheLockWhileItIsSwitchedOff() {
        prefs.edit().putBoolean("KEY_ENABLE_LOCKSCREEN", false).commit();
        MainActivity activity = open();

        // Preview starts LiveLockServices directly, so the lock window appears even with the
        // switch stored off.
        tap(activity, "PREVIEW");
        runStartedServices();

        assertNotNull(lockWindow());
    }

    @Test
    public void aStoredPasscodeMakesTheSlideAskForIt() {
        MainActivity activity = open();
        // The passcode switch stays disabled until a passcode is stored, and only then can the
        // later tap turn it on.
        assertFalse(activity.findPreference("ENABLE_PASSCODE").isEnabled());

        tap(activity, "PASSCODE");
        EditTextPreference passcode = (EditTextPreference) activity.findPreference("PASSCODE");
        // The dialog's positive button saves the text typed into its field as PASSCODE.
        passcode.getEditText().setText("1234");
        ((AlertDialog) passcode.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1234", prefs.getString("PASSCODE", null));
        tap(activity, "ENABLE_PASSCODE");
        assertTrue(prefs.getBoolean("ENABLE_PASSCODE", false));

        ServiceLockerLayout lock = showLock();
        // With the passcode on, sliding to the right end keeps the lock and shows the passcode
        // page instead.
        slide(lock, lock.getWidth() - 1);
        assertNotNull(lockWindow());
        assertTrue(lock.findViewById(R.id.passcode_msg).isShown());
    }
}
