package com.elrator.live.lock.screen.livelocker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;

import com.elrator.live.lock.screen.R;
import com.elrator.live.lock.screen.UserPreferenceManager;

/**
 * Singleton behind the control panel of the lock view: a ring volume bar and a camera shortcut.
 */
public class ControlPanelControler
{
    static ControlPanelControler control_instance = new ControlPanelControler();
    private AudioManager mAudioManager;
    private SeekBar volumeBar;

    private ControlPanelControler() {
    }

    public void initControls(final Context mcontext, View panel)
    {
	mAudioManager = (AudioManager) mcontext.getSystemService(Context.AUDIO_SERVICE);
	volumeBar = panel.findViewById(R.id.volume_bar);
	volumeBar.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
	volumeAdj();
	volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser)
		    mAudioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
	    }

	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {
	    }

	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) {
	    }
	});
	// The camera is opened once the lock is gone: with a passcode, only after the right code.
	panel.findViewById(R.id.camera_key).setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Intent camera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LiveLockScreenImpl._instance.setPendingIntent(
			PendingIntent.getActivity(mcontext, 0, camera, PendingIntent.FLAG_IMMUTABLE));
		if (UserPreferenceManager.getBoolean("ENABLE_PASSCODE", false)) {
		    LiveLockMainView.getInstance().lockOpen();
		} else {
		    LiveLockScreenImpl._instance.onLiveLockStop(true);
		}
	    }
	});
    }

    /**
     * Brings the bar to the ring stream's current volume.
     */
    public void volumeAdj() {
	volumeBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_RING));
    }
}
