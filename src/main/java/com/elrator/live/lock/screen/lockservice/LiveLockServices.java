/*
 * Keeps a LiveLockScreen alive and passes app-internal broadcasts to it: show, hide, screen on and
 * screen off. The LiveLockScreenImpl receives an ILockerService whose onUnlock stops this service,
 * and each start command hands its intent to onLiveLockStart. onDestroy stops the lock screen and
 * unregisters the receiver.
 */
package com.elrator.live.lock.screen.lockservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.elrator.live.lock.screen.livelocker.IMyConstants;
import com.elrator.live.lock.screen.livelocker.LiveLockScreen;
import com.elrator.live.lock.screen.livelocker.LiveLockScreenImpl;

public class LiveLockServices extends Service{

	/**
	 * Public and static; here it blocks show when set and blocks hide when clear. This class only
	 * ever resets it to false.
	 */
	public static boolean isStarted = false;

	private BroadcastReceiver mBroadcastReceiver;
	private LiveLockScreen mLiveLock;


	private final ILockerService mLockerService=new ILockerService() {

		@Override
		public void onUnlock() {
			stopSelf();
		}

		@Override
		public Context getContext() {
			return getApplicationContext();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		mLiveLock=new LiveLockScreenImpl(mLockerService);

		IntentFilter filter = new IntentFilter();

		filter.addAction(IMyConstants.ACTION_HIDE_SCREENLOCK);
		filter.addAction(IMyConstants.ACTION_SHOW_LOCKSCREEN);
		filter.addAction(IMyConstants.ACTION_SCREEN_ON);
		filter.addAction(IMyConstants.ACTION_SCREEN_OFF);


		mBroadcastReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (mLiveLock != null) {
					String action = intent.getAction();
					// Actions are matched by exact string; any other action has no effect.
					if (action.equals(IMyConstants.ACTION_SHOW_LOCKSCREEN)) {
						if(!isStarted)
							mLiveLock.show();
					}
					else if (action.equals(IMyConstants.ACTION_HIDE_SCREENLOCK)) {
						if (isStarted)
							mLiveLock.LiveLockhide();
					}
					else if (action.equals(IMyConstants.ACTION_SCREEN_ON)) {
						if (mLiveLock != null)
							mLiveLock.onLiveLockScreenOn();
					}
					else if (action.equals(IMyConstants.ACTION_SCREEN_OFF)) {
						if (mLiveLock != null) {
							mLiveLock.onLiveLockScreenOff();
						}else if (mLiveLock == null) {
							mLiveLock = new LiveLockScreenImpl(mLockerService);
							mLiveLock.onLiveLockStart(intent);
						}
					}
				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// On Android 13 and later the receiver is registered as not exported, so only this
			// app's own broadcasts reach it, such as those the call service restricts with
			// setPackage.
			registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBroadcastReceiver, filter);
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY can recreate the service and call this with a null intent, which is passed
		// on unchanged.
		if(mLiveLock==null) {
			mLiveLock=new LiveLockScreenImpl(mLockerService);
		}

		mLiveLock.onLiveLockStart(intent);
		return START_STICKY;
	}


	@Override
	public void onDestroy () {
		isStarted = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// stopForeground(true) also removes the notification, if this service ever went into
			// the foreground.
			stopForeground (true);
		}
		if (mLiveLock!=null) {
			mLiveLock.onLiveLockStop ( false );
			mLiveLock = null;

		}
		if(mBroadcastReceiver!=null)
			unregisterReceiver(mBroadcastReceiver);
		super.onDestroy ();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	public interface ILockerService {
		public void onUnlock();
		public Context getContext();
	}

}
