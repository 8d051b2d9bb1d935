package com.elrator.live.lock.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.elrator.live.lock.screen.livelocker.ServiceLockerLayout;
import com.elrator.live.lock.screen.lockerview.TitliView;
import com.elrator.live.lock.screen.lockservice.LiveLockServices;
import com.elrator.live.lock.screen.lockservice.ScreenCallRecieverServices;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays Android's part for the lock screen: starts the services that the app asks for, creates
 * and draws the lock's surface, and finds the lock window.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LockScreenTestBase {

    protected Application app;
    protected SharedPreferences prefs;
    /** The LiveLockServices that showLock started. */
    protected LiveLockServices lockService;

    @Before
    public void setUpProcess() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // a new process: no lock is showing
        LiveLockServices.isStarted = false;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Creates and starts each service that was asked for since the last call, as Android does. */
    protected List<Service> runStartedServices() {
        List<Service> started = new ArrayList<Service>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
            controller.startCommand(0, 1);
            started.add(controller.get());
        }
        idle();
        return started;
    }

    protected void startScreenService() {
        ScreenCallRecieverServices.start(app);
        runStartedServices();
    }

    /** The system's screen-off broadcast, and the services that it makes the app start. */
    protected List<Service> screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        return runStartedServices();
    }

    /** Tells the app, as ActivityManager does, that this service of its is running. */
    protected void reportRunning(Class<? extends Service> cls) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, cls);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /** The lock window's root view, or null when no lock window is added. */
    protected ServiceLockerLayout lockWindow() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (View view : views) {
            if (view instanceof ServiceLockerLayout)
                return (ServiceLockerLayout) view;
        }
        return null;
    }

    /** Starts LiveLockServices as the screen service does and creates the lock's surface. */
    protected ServiceLockerLayout showLock() {
        app.startService(new Intent(app, LiveLockServices.class));
        List<Service> started = runStartedServices();
        lockService = (LiveLockServices) started.get(started.size() - 1);
        ServiceLockerLayout lock = lockWindow();
        createSurface((TitliView) lock.findViewById(R.id.image_lock_background));
        return lock;
    }

    protected static void createSurface(TitliView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        idle();
        // the surface's thread draws its first frame at once, and the sprites start half a second on
        drawFrame(view);
        idleFor(500);
    }

    /** Draws one frame of the view into a bitmap, as its thread draws into the surface. */
    protected static Bitmap drawFrame(TitliView view) {
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        return frame;
    }

    /** Drags the skull along the slider from its left end to x, then lets go. */
    protected static void slide(ServiceLockerLayout lock, float x) {
        float y = lock.findViewById(R.id.image_lock_background).getHeight() * 0.8f + 10;
        long t = SystemClock.uptimeMillis();
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected static final int[] DIGIT_KEYS = {
            R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9
    };

    /** Taps the passcode page's keys that carry these digits. */
    protected static void enterCode(View lock, String code) {
        for (char digit : code.toCharArray()) {
            for (int id : DIGIT_KEYS) {
                Button key = (Button) lock.findViewById(id);
                if (key.getText().toString().equals(String.valueOf(digit)))
                    key.performClick();
            }
        }
        idle();
    }
}
