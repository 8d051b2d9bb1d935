/*
 * Builds and drives the content of the lock window through one shared instance. initView inflates
 * the layout and wires the slide-to-unlock view, an optional passcode page, the control panel and
 * the clock, then loads the unlock sound; screenOn, screenOff and lockOpen do nothing useful until
 * it has run. Unlocking ends in LiveLockScreen.onLiveLockStop, reached from the slide gesture, a
 * correct passcode or a volume-key quick unlock. Wrong passcodes are counted, and the fifth starts
 * a 30-second lockout driven by a one-second Runnable on a Handler.
 */
package com.elrator.live.lock.screen.livelocker;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;

import com.elrator.live.lock.screen.R;
import com.elrator.live.lock.screen.UserPreferenceManager;
import com.elrator.live.lock.screen.lockerview.PasscodeLockLayout;
import com.elrator.live.lock.screen.lockerview.PasscodeLockLayout.IPassWordListener;
import com.elrator.live.lock.screen.lockerview.PasscodeLockLayout.MODE;
import com.elrator.live.lock.screen.lockerview.TitliView;
import com.elrator.live.lock.screen.lockerview.TitliView.IOnUnlockListener;

public class LiveLockMainView
{
    private PasscodeLockLayout mPassWordLockLayout;
    private View mcontrol;
    private static LiveLockMainView lock_instance = new LiveLockMainView();
    private Context mContext;
    private TitliView lockImagebg;
    /**
     * Counts wrong passcode entries since the last lockout ended; only lockoutTick resets it.
     */
    private int pass_attempt = 0;
    private SoundPool soundPool;
    private int soundId = -1;
    private boolean isSound = false;

    /**
     * Releases any earlier pool first, because initView can run again on this shared instance.
     * When sound is off the method returns early, and soundPlay stops on isSound, so a released
     * pool is never played.
     */
    private void soundLode() {
	if(soundPool != null) soundPool.release();
	isSound = UserPreferenceManager.getBoolean("KEY_ENABLE_SOUND", true);
	if(!isSound) return;
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    soundPool = new SoundPool.Builder()
			    .setMaxStreams(1)
			    .build();
	}else{
	    // Before Lollipop, the older constructor is used with one stream on the music stream type.
	    soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	}
	soundId = soundPool.load(this.mContext, R.raw.s_goods, 1);
    }
    private void soundPlay() {
	if(!isSound) return;
	if(soundPool != null)
	{
	    soundPool.play(this.soundId, 1, 1, 1, 0, 1);
	}
    }
    public void vibrationStart(long t) {
	// mContext is set only by initView, so calls made before it do nothing.
	if(mContext == null) return;
	if(!UserPreferenceManager.getBoolean("KEY_ENABLE_VIBRATION", true) ) return;
	Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
	if (vibrator.hasVibrator()) {
	  vibrator.vibrate(t);
	}
    }
    public static LiveLockMainView getInstance() {
	return lock_instance;
    }

    private LiveLockMainView() {
    }

    public ServiceLockerLayout initView(Context mcontext, final LiveLockScreen cLockerScreen) {
	mContext = mcontext;
	ServiceLockerLayout mView = ServiceLockerLayout.getView(mcontext);
	mView.setClickable(true);
	mcontrol = mView.findViewById(R.id.sortcut_pannel);
	lockImagebg = mView.findViewById(R.id.image_lock_background);
	lockImagebg.setOnUnlockListener(new IOnUnlockListener() {
	    @Override
	    public void onDropFinish() {
		vibrationStart(80);
		soundPlay();
		
		// Both conditions are checked because the passcode page exists only if the preference was
		// on when initView ran.
		if (UserPreferenceManager.getBoolean("ENABLE_PASSCODE", false) && mPassWordLockLayout != null) {
		    mPassWordLockLayout.setVisibility(View.VISIBLE);
		} else {
		    cLockerScreen.onLiveLockStop(true);
		}

	    }
	});
	// The root view gets the listener only when there is no passcode, so the volume-key quick
	// unlock in ServiceLockerLayout cannot skip the passcode.
	if (!UserPreferenceManager.getBoolean("ENABLE_PASSCODE", false)) {
	    mView.setListener(cLockerScreen);
	} else {
	    mView.findViewById(R.id.open_pLocker).setVisibility(View.VISIBLE);
	    mPassWordLockLayout = new PasscodeLockLayout(mContext);
	    FrameLayout viewGroup = mView.findViewById(R.id.page_three);
	    viewGroup.addView(mPassWordLockLayout);

	    mPassWordLockLayout
			    .initProfileImageSet(UserPreferenceManager.getBoolean("RANDOM_KEYBOARD", false));
	    mPassWordLockLayout.setListener(new IPassWordListener() {
		@Override
		public void onPasscodeWrong(MODE mode) {
		    if(mode == MODE.MODE_VERIFY) vibrationStart(100);
		    pass_attempt++;
		    AttemptCheck();
		}

		@Override
		public void onPasscodeSuccess(MODE mode) {
		    cLockerScreen.onLiveLockStop(true);
		}

		@Override
		public void onPasscodeCancel() {
		    // Dropping the pending intent means a later unlock will not fire the action that was
		    // waiting on it.
		    cLockerScreen.setPendingIntent(null);
		    if (mPassWordLockLayout != null)
			mPassWordLockLayout.setVisibility(View.GONE);
		}

		@Override
		public void onPasscodeDot(MODE mode) {
		    if(mode == MODE.MODE_VERIFY) vibrationStart(50);
		    
		}
	    });
	    mPassWordLockLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY);
	    mPassWordLockLayout.setVisibility(View.GONE);

	}

	ControlPanelControler.control_instance.initControls(mContext, mcontrol);
	mcontrol.setVisibility(View.GONE);

	HandleDynamicControler.dynamic_instance.initDateTime(mContext, mView);
	mView.findViewById(R.id.open_cPannel).setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		mcontrol.setVisibility(View.VISIBLE);
		if (mPassWordLockLayout != null)
		    mPassWordLockLayout.setVisibility(View.GONE);
	    }
	});

	mView.findViewById(R.id.open_pLocker).setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		lockOpen();
	    }
	});

	soundLode();
	return mView;
    }

    public void lockOpen() {
	if (UserPreferenceManager.getBoolean(
		"ENABLE_PASSCODE", false) && mPassWordLockLayout != null) {
	    mPassWordLockLayout
		    .setVisibility(View.VISIBLE);
	    mcontrol.setVisibility(View.GONE);
	}
    }
    /**
     * Holds the start of the current lockout in milliseconds; 0 means no lockout is running.
     */
    private long startTime = 0L;
    private Handler mHandler = new Handler();
    private Runnable lockoutTick = new Runnable()
    {
        public void run()
        {
           // Example: at t = 12,400 ms, integer division gives 12, so the message shows 18
           // seconds. Once t reaches 30,000, the attempt count and startTime reset, input is
           // re-enabled and the Runnable stops rescheduling itself.
           long t = System.currentTimeMillis() - startTime;
           if(t >= (1000 * 30))
           {
               pass_attempt = 0;
               startTime = 0;
               mPassWordLockLayout.setEnable(true);
               mPassWordLockLayout.ModeNewSet(MODE.MODE_VERIFY);
               return;
           }
           
           int waitTime = (int) (30 - (t / 1000));
           String msg = mContext.getString(R.string.more_wait_moment, waitTime);
           mPassWordLockLayout.setTextMsg(msg);
           mHandler.postDelayed(lockoutTick, 1000);
        }
    };
    
    private void AttemptCheck()
    {
        // The test is greater than 4, so the fifth wrong entry starts the lockout.
        if(pass_attempt > 4)
        {
            mPassWordLockLayout.setEnable(false);
            // A lockout that is already running keeps its start time, so a second tick chain is
            // never posted.
            if(startTime > 0)
            {
                return;
            }
            startTime =  System.currentTimeMillis();
            mHandler.postDelayed(lockoutTick, 1000);
            mPassWordLockLayout.ModeNewSet(MODE.MODE_WAIT);
        }
    }

    public void screenOn() {
	if (lockImagebg == null)
	    return;
	lockImagebg.resume();
	HandleDynamicControler.dynamic_instance.registerBrodCast(mContext);
    }

    public void screenOff() {
	if (lockImagebg == null)
	    return;
	lockImagebg.pause();
	HandleDynamicControler.dynamic_instance.unRegisterBrodCast(mContext);
	// Hiding the passcode page and the control panel makes the next screen-on start on the main
	// page.
	if (mPassWordLockLayout != null)
	    mPassWordLockLayout.setVisibility(View.GONE);
	mcontrol.setVisibility(View.GONE);
    }

    public void unregister() {
	if (mContext != null) {
	    HandleDynamicControler.dynamic_instance.unRegisterBrodCast(mContext);
	}
    }

}
