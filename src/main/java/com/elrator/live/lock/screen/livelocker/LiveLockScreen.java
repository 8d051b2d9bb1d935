/*
 * Defines the callbacks between the lock service and the lock window: start, stop, screen on and
 * off, hide and show, and the intent to fire after unlock.
 */
package com.elrator.live.lock.screen.livelocker;

import android.app.PendingIntent;
import android.content.Intent;

public interface LiveLockScreen {
    void onLiveLockStart(Intent intent);

    void onLiveLockStop(boolean afterUnlock);

    void onLiveLockScreenOn();

    void onLiveLockScreenOff();

    void LiveLockhide();

    void show();
    
    void setPendingIntent(PendingIntent pe);
}
