/*
 * Shows the lock view as a full-screen overlay window for the locker service. onLiveLockStart adds
 * the view built by LiveLockMainView to the WindowManager. onLiveLockStop removes that view, fires
 * any pending intent and tells the service about the unlock; a non-null mWindowManager marks an
 * attached window. The window starts with keep-screen-on, and mClearRunnable drops that flag ten
 * seconds later if the lock is still showing. LiveLockServices.isStarted is shared with the
 * service and is set or cleared here as the window starts, stops, hides and shows.
 */
package com.elrator.live.lock.screen.livelocker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.elrator.live.lock.screen.UserPreferenceManager;
import com.elrator.live.lock.screen.lockservice.LiveLockServices;

public class LiveLockScreenImpl implements LiveLockScreen {

	private final Context mContext;

	private WindowManager.LayoutParams mLayoutParam;

	private ServiceLockerLayout mMainView;

	private WindowManager mWindowManager;

	private int withoutOn = 0;

	private boolean cleared = false;
	private boolean isPreview = false;
	public static LiveLockScreenImpl _instance;

	/**
	 * Publishes this object in _instance and initializes preferences before any preference is read
	 * in this class.
	 */
	public LiveLockScreenImpl(LiveLockServices.ILockerService service) {
		_instance = this;
		mContext = service.getContext();
		this.service = service;
		
		UserPreferenceManager.initPrif(mContext.getApplicationContext());
	}

	/**
	 * Stores the params and applies them at once only while the view is attached; otherwise only
	 * the stored copy changes.
	 */
	public void updateLayoutParam(LayoutParams param) {
		mLayoutParam = param;
		if (mMainView != null && mWindowManager != null)
			mWindowManager.updateViewLayout(mMainView, mLayoutParam);
	}
	private final Handler mHandler = new Handler();

	private final Runnable mClearRunnable = new Runnable() {
		@Override
		public void run() {
			// Returns early if the lock was stopped or hidden in the meantime, or if the flag was
			// already dropped in this session.
			if (!LiveLockServices.isStarted || cleared)
				return;

			if (mLayoutParam != null && mWindowManager != null && withoutOn != 0) {
				// withoutOn holds the flags from before keep-screen-on was added, so the AND
				// clears that flag and any other bit not in withoutOn.
				mLayoutParam.flags = withoutOn & mLayoutParam.flags;
				cleared = true;
				updateLayoutParam(mLayoutParam);
			}

		}
	};
	private final LiveLockServices.ILockerService service;

	private PendingIntent pe = null;

	@Override
	public void onLiveLockStart(Intent intent) {
		// isPreview lasts until the lock stops.
		if (intent != null && intent.getAction() != null)
			if (intent.getAction().equals(IMyConstants.ACTION_PREVIEW_LOCKSCREEN))
				isPreview = true;

		if (!UserPreferenceManager.getBoolean("KEY_ENABLE_LOCKSCREEN", true) && !isPreview) {
			service.onUnlock();
			return;
		}

		// A second start while the window is attached does nothing, so the view is never added
		// twice.
		if (mWindowManager != null)
			return;

		LiveLockServices.isStarted = true;

		// This must be assigned before getViewParam, which reads the display size from it.
		mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		mMainView = LiveLockMainView.getInstance().initView(mContext, this);
		mWindowManager.addView(mMainView, getViewParam(true));
		
		mHandler.removeCallbacks(mClearRunnable);
		mHandler.postDelayed(mClearRunnable, 10 * 1000);
	}

	private LayoutParams getViewParam(boolean b) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
				LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_DISMISS_KEYGUARD
						| LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

			Point rsize = new Point();
			// getRealSize gives the full display including the system bars; for example, 1080 by
			// 2340 gives a height of 2340.
			mWindowManager.getDefaultDisplay().getRealSize(rsize);

			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// use the longer screen side so the lock view also covers landscape
			params.height = rsize.y > rsize.x ? rsize.y : rsize.x;

			params.flags |= WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
			params.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
			params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}

		// This range ends below KitKat, so on KitKat and newer the else branch runs and only adds
		// hardware acceleration again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
				Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {

			params.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;

			params.flags |= LayoutParams.FLAG_LOCAL_FOCUS_MODE;
			params.flags |= LayoutParams.FLAG_HARDWARE_ACCELERATED;

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			params.flags |= LayoutParams.FLAG_HARDWARE_ACCELERATED;

		}

		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		// No FLAG_NOT_FOCUSABLE is set, so the window takes key focus and ServiceLockerLayout
		// receives the volume keys.
		params.flags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
		
		// flags without keep-screen-on, restored later by mClearRunnable
		withoutOn = params.flags;
		params.flags |= LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
		params.windowAnimations = android.R.style.Animation_Toast;
		mLayoutParam = params;
		return mLayoutParam;
	}

	@Override
	public void onLiveLockStop(boolean afterUnlock) {
		if (mWindowManager != null) {
			if (mMainView != null) {
				LiveLockMainView.getInstance().unregister();
				// The pending intent is sent before the view is removed, and send failures are
				// ignored so that removal still happens.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					if(pe != null)
					{
						try {
							pe.send();
						} catch (Exception e) {}
					}
				}
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					// Clearing the immersive and hide-navigation bits before removal brings the
					// system bars back.
					mLayoutParam.systemUiVisibility = 0;
					mWindowManager.updateViewLayout(mMainView, mLayoutParam);
				}
				mWindowManager.removeView(mMainView);
				mMainView = null;
			}
			// Setting the manager to null lets the next onLiveLockStart attach a new window.
			mWindowManager = null;

		}
		mHandler.removeCallbacks(mClearRunnable);
		cleared = false;
		isPreview = false;
		LiveLockServices.isStarted = false;
		// With afterUnlock false, the window stops without telling the service.
		if (service != null && afterUnlock) {
			service.onUnlock();
		}
	}

	@Override
	public void onLiveLockScreenOn() {
		LiveLockMainView.getInstance().screenOn();
	}

	@Override
	public void onLiveLockScreenOff() {
		LiveLockMainView.getInstance().screenOff();
	}

	@Override
	public void LiveLockhide() {
		// Keeps the window attached but hidden, and clearing isStarted also makes a pending
		// mClearRunnable do nothing. A lock must already be started, because mMainView is read
		// without a null check.
		LiveLockServices.isStarted = false;
		LiveLockMainView.getInstance().screenOff();
		mMainView.setVisibility(View.GONE);
	}

	public void show() {
		mMainView.setVisibility(View.VISIBLE);
		LiveLockServices.isStarted = true;
		LiveLockMainView.getInstance().screenOn();
	}
	public LayoutParams getWindowLayoutParams() {
		return mLayoutParam;
	}

	@Override
	public void setPendingIntent(PendingIntent pe) {
		this.pe = pe;
	}

}
