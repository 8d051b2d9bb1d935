/*
 * Root view of the lock window, inflated from a layout. It turns volume-key presses into a quick
 * unlock when the preference allows it and a LiveLockScreen listener has been set.
 */
package com.elrator.live.lock.screen.livelocker;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elrator.live.lock.screen.R;
import com.elrator.live.lock.screen.UserPreferenceManager;

public class ServiceLockerLayout extends FrameLayout {

	private long hitTime = 0;
	private int counter = 0;
	private LiveLockScreen lockScreen;

	public ServiceLockerLayout(Context context) {
		super(context);
	}

	public ServiceLockerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ServiceLockerLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ServiceLockerLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public static ServiceLockerLayout getView(Context context) {
		// Inflating with a null parent drops the root's layout attributes; the window parameters
		// from LiveLockScreenImpl size the view instead.
		return (ServiceLockerLayout) LayoutInflater.from(
				context).inflate(R.layout.service_lockers, null);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The lock background view is hidden and shown together with the root.
		View data = findViewById(R.id.image_lock_background);
		if (data != null) {
			data.setVisibility(visibility);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int a = event.getAction();
		int kc = event.getKeyCode();
		// With quick unlock off, every key event, both down and up, calls volumeAdj and then goes
		// through normal dispatch.
		if (!UserPreferenceManager.getBoolean("KEY_QUICK_UNLOCK" , true)) {
			ControlPanelControler.control_instance.volumeAdj();
			return super.dispatchKeyEvent(event);
		}
		switch (kc) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (a == KeyEvent.ACTION_DOWN) {
				hit();
			}
			// Both down and up events return true, so neither is passed to super; only the down
			// event counts as a press.
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (a == KeyEvent.ACTION_DOWN) {
				hit();
			}
			return true;

		}
		return super.dispatchKeyEvent(event);

	}

	public void setListener(LiveLockScreen lockScreen) {
		this.lockScreen = lockScreen;

	}

	// two volume key presses within a second unlock the screen
	private boolean hit() {

		// Example: presses at 0 ms and 700 ms raise counter to 2 and unlock, while presses at 0 ms
		// and 1,200 ms reset counter to 1. Each counted press restarts the one-second window.
		if ((System.currentTimeMillis() - hitTime) < 1000) {
			counter++;
			hitTime = System.currentTimeMillis();
			if (counter > 1) {
				if (lockScreen != null) {
					lockScreen.onLiveLockStop(true);
				}
			}
			return true;
		}
		counter = 1;
		hitTime = System.currentTimeMillis();
		return true;
	}

}
