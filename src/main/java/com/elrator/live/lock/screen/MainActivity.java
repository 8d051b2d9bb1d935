/*
 * Sets up the app's settings screen. On each creation it starts ScreenCallRecieverServices,
 * requests whichever listed runtime permissions are not yet granted, and opens the system page for
 * overlay rights when the app lacks them. The lock switch sends an enabled or disabled broadcast
 * limited to this package, and it also starts the screen service again when switched on. The
 * preview item starts LiveLockServices with the preview action.
 */
package com.elrator.live.lock.screen;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.provider.Settings;

import com.elrator.live.lock.screen.livelocker.IMyConstants;
import com.elrator.live.lock.screen.lockservice.LiveLockServices;
import com.elrator.live.lock.screen.lockservice.ScreenCallRecieverServices;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's entry: starts the screen service, asks for what it needs and shows the settings.
 */
public class MainActivity extends PreferenceActivity {

	/**
	 * askPermissions requests only the entries that are not yet granted, all in one batch.
	 */
	private static final String[] PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.POST_NOTIFICATIONS
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenCallRecieverServices.start(this);
		askPermissions();

		addPreferencesFromResource(R.xml.preferences);
		findPreference("KEY_ENABLE_LOCKSCREEN").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the switch's new state, and returning true lets the preference store
				// it. The test below shows the screen service stopping itself after the disabled
				// broadcast, which is why switching on starts it again.
				if ((Boolean) newValue) {
					ScreenCallRecieverServices.start(MainActivity.this);
					sendBroadcast(new Intent(IMyConstants.ACTION_SCREENLOCK_ENABLED).setPackage(getPackageName()));
				} else {
					sendBroadcast(new Intent(IMyConstants.ACTION_SCREENLOCK_DISABLED).setPackage(getPackageName()));
				}
				return true;
			}
		});
		findPreference("PREVIEW").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startService(new Intent(MainActivity.this, LiveLockServices.class)
						.setAction(IMyConstants.ACTION_PREVIEW_LOCKSCREEN));
				return true;
			}
		});
	}

	private void askPermissions() {
		List<String> missing = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				missing.add(permission);
		}
		if (!missing.isEmpty())
			requestPermissions(missing.toArray(new String[0]), 1);
		// Drawing over other apps is not a runtime permission, so it is granted on the system
		// settings page opened for this package instead.
		if (!Settings.canDrawOverlays(this))
			startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getPackageName())));
	}
}
