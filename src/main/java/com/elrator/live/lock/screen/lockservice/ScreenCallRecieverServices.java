/*
 * Watches screen and call state and turns them into the app's own lock screen broadcasts. On
 * creation it disables the system keyguard, subscribes to call state changes and registers for
 * screen on/off plus the app's enable and disable actions; on Android 7 and later it then runs in
 * the foreground with a low-priority notification. When the screen turns off while enabled and not
 * on a call, it makes sure LiveLockServices is running. A ringing call hides the lock screen, and
 * the idle state that follows shows it again. onDestroy undoes the listener, the receiver and the
 * keyguard change.
 */
package com.elrator.live.lock.screen.lockservice;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elrator.live.lock.screen.R;
import com.elrator.live.lock.screen.livelocker.IMyConstants;

public class ScreenCallRecieverServices extends Service{

    private KeyguardManager mKeyguardManager;
    private BroadcastReceiver mBroadcastReceiver;
    private TelephonyManager mTelephoneManager;
    private PhoneListener mPhoneListener;

    private KeyguardManager.KeyguardLock mLock;
    /**
     * The lock is static, so call state handling is serialized across every instance of this
     * service.
     */
    private static Object mObject=new Object();
    private boolean enabled=true;
    private boolean isOnCall=false;


    @Override
    public void onCreate () {
        super.onCreate ();
        mKeyguardManager= (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        mLock=mKeyguardManager.newKeyguardLock(IMyConstants.KEYGAURD_NAME);
        // The keyguard stays disabled for this service's lifetime; onDestroy calls
        // reenableKeyguard on the same lock.
        mLock.disableKeyguard();
        enabled=true;
        mTelephoneManager= (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mPhoneListener=new PhoneListener();
        mTelephoneManager.listen(mPhoneListener,PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(IMyConstants.ACTION_SCREENLOCK_DISABLED);
        filter.addAction(IMyConstants.ACTION_SCREENLOCK_ENABLED);
        mBroadcastReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action=intent.getAction();


                // The enable action is tested first, by suffix. The disable test uses contains, so
                // any action containing that string stops the service.
                if(action.endsWith(IMyConstants.ACTION_SCREENLOCK_ENABLED)){
                    enabled=true;
                    return;
                }

                if(action.contains(IMyConstants.ACTION_SCREENLOCK_DISABLED)){
                    enabled=false;
                    stopSelf();
                    return;
                }

                if(action.equals(Intent.ACTION_SCREEN_ON)) {

                    // Screen on is relayed as the app's own action, restricted to this package
                    // with setPackage.
                    sendBroadcast(new Intent ( IMyConstants.ACTION_SCREEN_ON ).setPackage ( context.getPackageName() ));
                    return;
                }

                if(action.equals(Intent.ACTION_SCREEN_OFF)){
                    // enabled starts true and is cleared only by the disable action, which also
                    // stops the service.
                    if(enabled){
                        onPhoneScreenOff(context);
                    }
                }

            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, filter);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            initForegroundNotification();
        }

    }
    private void initForegroundNotification(){
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return;
            NotificationManager mNotificationManager = (NotificationManager) getSystemService (Context.NOTIFICATION_SERVICE);
            Notification.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel mNotificationChannel = mNotificationManager
                        .getNotificationChannel ( "lockscreen_service" );
                // The channel is created only once; later runs reuse the existing channel.
                if(mNotificationChannel==null) {

                    mNotificationChannel = new NotificationChannel ( "lockscreen_service", "Lockscreen avoid kill",
                            NotificationManager.IMPORTANCE_MIN );
                    mNotificationManager.createNotificationChannel ( mNotificationChannel );
                }
                mBuilder=new Notification.Builder ( this,mNotificationChannel.getId() );
            }else {
                mBuilder = new Notification.Builder ( this );
                // Android versions before 8 have no channels, so the priority is set on the
                // notification itself.
                mBuilder.setPriority ( Notification.PRIORITY_MAX );
            }

            Notification  note =
                    mBuilder.setContentTitle ( getString(R.string.app_name) ).setContentText ( "Lockscreen is Running" )
                            .setSmallIcon ( R.drawable.ic_launcher  ).build();


            // Uses a fixed notification id. A service started with startForegroundService must
            // reach this call in time, or the system stops it with an error.
            startForeground (1222, note);

        }catch (Exception e){
            // On Android 8 and later, a failure here stops the service instead of leaving it
            // running without a foreground notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopSelf();
            }
        }
    }

    /**
     * Static helper that starts this service. Android 8 and later need startForegroundService,
     * which onCreate answers with startForeground. Any exception from starting is swallowed.
     */
    public static void start(Context context){
        try {
            Intent intent=new Intent ( context,ScreenCallRecieverServices.class );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }else {
                context.startService(intent);
            }
        }catch (Exception e) {
        }
    }
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy () {
        // LISTEN_NONE unsubscribes the listener that was registered in onCreate.
        mTelephoneManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        if(mBroadcastReceiver!=null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver=null;
        }

        if(mLock!=null)
            mLock.reenableKeyguard();
        super.onDestroy ();
    }

    boolean checkAndStartService(Class<?> cls) {
        boolean serviceRunning = false;
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        // Matches by class name; on Android 8 and later, getRunningServices reports only the
        // caller's own services, which include this app's LiveLockServices.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : am.getRunningServices(Integer.MAX_VALUE)) {
            if(runningServiceInfo.service.getClassName().equals(cls.getName())) {
                serviceRunning = true;

            }
        }

        if(!serviceRunning) {
            try{
                Intent startIntent = new Intent(this,cls);
                this.startService(startIntent);
            }catch (Exception e){

            }
        }
        // Returns whether the service was already running, not whether the start succeeded; false
        // means a start was just attempted.
        return serviceRunning;

    }



    class PhoneListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            synchronized (mObject) {
                onCallStates(state);
            }
        }

    }
    /**
     * Only idle and ringing are handled. An answered call leaves isOnCall as the ring set it, so
     * the lock screen returns when the call ends; an outgoing call never sets isOnCall.
     */
    private void onCallStates(int state){
        if (state == TelephonyManager.CALL_STATE_IDLE) {

            // Idle sends a show broadcast only after a ring, so repeated idle reports do nothing.
            if(isOnCall){
                sendBroadcast(new Intent ( IMyConstants.ACTION_SHOW_LOCKSCREEN ).setPackage ( getPackageName() ));
            }
            isOnCall=false;
        }
        else if(state == TelephonyManager.CALL_STATE_RINGING) {
            isOnCall=true;
            sendBroadcast(new Intent ( IMyConstants.ACTION_HIDE_SCREENLOCK ).setPackage ( getPackageName() ));
        }
    }

    private void onPhoneScreenOff(Context context){
        if(!isOnCall ){
            // Offhook is checked as well, because an outgoing call never sets isOnCall.
            if(mTelephoneManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK){
                // If LiveLockServices was not running, it is started and its start command takes
                // the place of this broadcast; the broadcast goes only to an instance that was
                // already running.
                if(checkAndStartService(LiveLockServices.class))
                    sendBroadcast(new Intent ( IMyConstants.ACTION_SCREEN_OFF ).setPackage (context.getPackageName() ));
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
