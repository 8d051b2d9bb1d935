/*
 * When any broadcast is delivered to it, starts the screen and call watcher service through its
 * start helper, then starts LiveLockServices directly.
 */
package com.elrator.live.lock.screen.lockservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ScreenCallRecieverServices.start(context);
		context.startService(new Intent(context, LiveLockServices.class));
	}
}
