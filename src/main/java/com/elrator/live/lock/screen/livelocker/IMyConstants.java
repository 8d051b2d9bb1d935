/*
 * Shared string constants that name the keyguard and the intent actions passed between the lock
 * screen services.
 */
package com.elrator.live.lock.screen.livelocker;

public interface IMyConstants {
    String KEYGAURD_NAME = "LIVE_LOCK_KEYGAURD";

    String ACTION_SCREEN_ON = "com.elrator.live.lock.screen.LockerService.SCREEN_ON";
    String ACTION_SCREEN_OFF = "com.elrator.live.lock.screen.LockerService.SCREEN_OFF";
    /**
     * onLiveLockStart treats this action as a preview and shows the lock view even when the lock
     * screen preference is off.
     */
    String ACTION_PREVIEW_LOCKSCREEN = "com.elrator.live.lock.screen.LockerService.PREVIEW";

    String ACTION_HIDE_SCREENLOCK = "com.elrator.live.lock.screen.LockerService.HIDE";
    String ACTION_SHOW_LOCKSCREEN = "com.elrator.live.lock.screen.LockerService.SHOW";

    String ACTION_SCREENLOCK_ENABLED = "com.elrator.live.lock.screen.ScreenRecieverService.ENABLE";
    String ACTION_SCREENLOCK_DISABLED = "com.elrator.live.lock.screen.ScreenRecieverService.DISABLE";

}
