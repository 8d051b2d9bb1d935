/*
 * Draws a slide-to-unlock screen on a SurfaceView: a scaled background, a slider track, a
 * draggable skull handle and two animated sprites. A RunThread, started when the surface is
 * created, locks the surface canvas about every 25 ms and calls onDraw itself. On its first call,
 * onDraw loads all bitmaps, sized to that canvas. Touch events move the handle sideways, and
 * dragging or releasing it past the right edge calls the IOnUnlockListener's onDropFinish. pause
 * and resume, posted to the main thread, stop or restart the sprites and use the isVisible flag to
 * make the render thread wait on, or leave, a shared lock.
 */
package com.elrator.live.lock.screen.lockerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elrator.live.lock.screen.R;

public class TitliView extends SurfaceView implements SurfaceHolder.Callback {

    private RunThread thread;
    private Sprite animDrawable;
    private SpriteSkullFrame SkullAnimDrawable;
    private long timeNow;
    private long timeDelta;
    private long timePrevFrame = 0;
    /**
     * These stay -1 until onDraw reads the canvas size; the sprites and the scaled background are
     * built from these values.
     */
    private int width=-1;
    private int height=-1;
    int offset=2;
    /**
     * Handle position. A waterX of -1 tells onDraw to place the handle at its start spot: the left
     * edge, at 80% of the height.
     */
    private float waterX=-1;
    private float  waterY=-1;
    float touchx=0,touchy=0;
    /**
     * True while a drag that began on the handle is in progress; while it is set, the skull
     * animation is hidden and only the handle is drawn.
     */
    boolean waterDropTouch=false;
    private  Bitmap bg;
    private  Bitmap lock_open_drop;
    private  Bitmap slider_line;
    private boolean isVisible=true;

    private IOnUnlockListener listener;
    private Handler mHandler=new Handler(Looper.getMainLooper());

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        System.out.println("surface created");
        // A new thread is made for each surface, because a finished Thread cannot be started
        // again; surfaceDestroyed ends it and joins it.
        thread = new RunThread(getHolder(), this);
        thread.setRunning(true);
        thread.start();

        // The sprites start half a second after the surface exists, on the UI thread; the null
        // checks cover the case where onDraw has not loaded them yet.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animDrawable != null) {
                    animDrawable.start();
                }

                if (SkullAnimDrawable != null) {
                    SkullAnimDrawable.start();
                }
            }
        }, 500);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        thread.setRunning(false);
        // wakes the thread if it is paused, so that join() returns
        thread.interrupt();
        while (retry) {
            try {
                // join is retried until it finishes without interruption, so this callback does
                // not return while the thread may still draw on the surface.
                thread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    public TitliView(Context context) {
        super(context);
        init();
    }

    public TitliView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitliView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TitliView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        setZOrderOnTop(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        invalidate();

        // Repeats the delayed sprite start from surfaceCreated; for SpriteSkullFrame a second
        // start just sets its running flag again.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animDrawable != null) {
                    animDrawable.start();
                }

                if (SkullAnimDrawable != null) {
                    SkullAnimDrawable.start();
                }
            }
        }, 500);
    }

    private void loadBitmap() {
        animDrawable = new Sprite(getResources(),width,height);
        SkullAnimDrawable = new SpriteSkullFrame(getResources(),width,height);

        bg= BitmapFactory.decodeResource(getResources(), R.drawable.bg);
        // The background is stretched to the exact canvas size, ignoring its aspect ratio; the
        // other bitmaps keep their decoded size.
        bg=Bitmap.createScaledBitmap(bg,width,height,true);
        lock_open_drop= BitmapFactory.decodeResource(getResources(), R.drawable.skull1);
        slider_line= BitmapFactory.decodeResource(getResources(), R.drawable.fire_slider);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!isVisible) {
            return;
        }

        if(canvas == null) {
            return;
        }

        // Loading happens lazily on the first frame, because this is where the canvas size is
        // first known.
        if (lock_open_drop == null || animDrawable == null) {
            width = canvas.getWidth();
            height = canvas.getHeight();
            loadBitmap();
        }

        // Initial placement happens once. After that, only touch handling changes waterX, and it
        // resets it to 0 rather than -1.
        if (waterX == -1) {
            waterY = height * 0.8f;
            waterX = width * 0.0f;

        }
        //Clear the canvas
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawBitmap(bg, 0, 0, null);
        canvas.drawBitmap(slider_line, width * 0.0f, height * 0.85f, null);


        canvas.drawBitmap(lock_open_drop, waterX, waterY, null);

        if (animDrawable != null) {
            animDrawable.draw(canvas);
        }
        // The animated skull is hidden while the handle is dragged, so the static handle bitmap
        // takes its place.
        if (SkullAnimDrawable != null && !waterDropTouch)
            SkullAnimDrawable.draw(canvas);
    }

    public void setOnUnlockListener(IOnUnlockListener listener)
    {
        this.listener=listener;
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        touchx=event.getX();
        touchy=event.getY();

        if(event.getAction()==MotionEvent.ACTION_DOWN) {
            // A drag starts only when the press lands strictly inside the handle's bounds at its
            // start spot, x = 0; the handle's current x is not used.
            if(!waterDropTouch && intersect((int) (width * 0.0f), (int) (waterY ), lock_open_drop.getWidth(), lock_open_drop.getHeight(), (int) (touchx), (int) (touchy))) {
                waterDropTouch=true;
            }
        }

        if(event.getAction()==MotionEvent.ACTION_MOVE && waterDropTouch){
            // The handle follows the finger only while the touch stays inside this region, which
            // starts at 80% of the height; the touch y never moves the handle.
            if (waterDropTouch && touchx > width * 0.0f && intersect((int) (width * 0.0f), (int) (height * 0.8f), height, width, (int) touchx, (int) (touchy))) {
                waterX = touchx;
                // Unlock threshold: with a view 1080 px wide and a handle 200 px wide, any x above
                // 880 calls onDropFinish, snaps the handle back to 0 and ends the drag.
                if(waterX > width-lock_open_drop.getWidth()){
                    if(listener!=null)
                        listener.onDropFinish();
                    waterDropTouch=false;
                    waterX = 0 ;
                    return true;
                }
            }

        }
        if(event.getAction()==MotionEvent.ACTION_UP){
            // On release, a handle already past the threshold also unlocks; any other release
            // snaps the handle back to the left edge and clears the touch point.
            if (waterDropTouch && waterX > width-lock_open_drop.getWidth()){

                if(listener!=null)
                    listener.onDropFinish();
                waterX = width * 0.0f ;
                waterDropTouch=false;
                return true;
            }else{
                waterDropTouch=false;
                waterX = width * 0.0f ;
                touchx=0;
                touchy=0;
                return true;
            }
        }

        // Every event is consumed, so the view keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * timeNow, timeDelta, timePrevFrame and isVisible belong to the enclosing view and are shared
     * with it.
     */
    class RunThread extends Thread {
        private SurfaceHolder surfaceHolder;
        private TitliView titliView;
        private boolean run = false;
        private Object mPauseLock;

        public RunThread(SurfaceHolder surfaceHolder, TitliView titliView) {
            this.surfaceHolder = surfaceHolder;
            this.titliView = titliView;

            mPauseLock=new Object();
        }

        public void setRunning(boolean run) {
            this.run = run;
        }

        public SurfaceHolder getSurfaceHolder() {
            return surfaceHolder;
        }

        @Override
        public void run() {
            Canvas c;

            while (run) {
                timeNow = System.currentTimeMillis();
                timeDelta = timeNow - timePrevFrame;

                // Update frames at specified fps.
                if(timeDelta < 25) {
                    try {
                        Thread.sleep(25 - timeDelta);
                    } catch (InterruptedException e) {
                    }
                }
                timePrevFrame = System.currentTimeMillis();

                c = null;
                synchronized (mPauseLock) {
                    // Blocks while paused. Because run is also checked, surfaceDestroyed's stop
                    // flag and interrupt end the wait, and the loop also guards against spurious
                    // wakeups.
                    while (!isVisible && run) {
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException e) {

                        }
                    }
                }
                try {

                    // lockCanvas can return null while the surface is not ready; onDraw then
                    // returns at once and nothing is posted.
                    c = surfaceHolder.lockCanvas(null);
                    synchronized (surfaceHolder) {
                        // onDraw is called directly on this thread, not through the view system.
                        titliView.onDraw(c);
                    }
                } finally {
                    // do this in a finally so that if an exception is thrown
                    // during the above, we don't leave the Surface in an
                    // inconsistent state
                    if (c != null) {
                        surfaceHolder.unlockCanvasAndPost(c);
                    }
                }
            }
        }

        /**
         * Call this on pause.
         */
        public void onPause() {
            synchronized (mPauseLock) {
                // Setting the flag under mPauseLock keeps it consistent with the wait loop in run,
                // which reads it under the same lock.
                isVisible = false;
            }
        }

        public void onResume() {
            synchronized (mPauseLock) {
                isVisible = true;
                // Wakes the render thread if it is waiting in the pause loop.
                mPauseLock.notifyAll();
            }
        }
    }

    /**
     * Runs on the main thread through mHandler; it expects surfaceCreated to have already made
     * thread, and resume relies on the same.
     */
    public void pause(){

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(animDrawable!=null && animDrawable.isRunning()) {
                    animDrawable.stop();
                }
                if(SkullAnimDrawable!=null && SkullAnimDrawable.isRunning()){
                    SkullAnimDrawable.stop();
                }
                thread.onPause();

                postInvalidate();
            }
        });


    }

    public void resume(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(animDrawable!=null && !animDrawable.isRunning()) {
                    animDrawable.start();
                }
                if(SkullAnimDrawable!=null && !SkullAnimDrawable.isRunning()){
                    SkullAnimDrawable.start();
                }

                thread.onResume();

                postInvalidate();
            }
        });
    }

    /**
     * Bounds are strict: for x = 0 and width = 200, px values of 0 and 200 are outside and 1
     * through 199 are inside; the same holds for y.
     */
    public boolean intersect(int x, int y, int width, int height,   int px, int py) {
        if(px > x && py > y && px < x + width && py < y + height){
            return true;
        } else{
            return false;
        }

    }


    /**
     * Called from the touch handler when the handle is dragged or released past the right edge.
     */
    public interface IOnUnlockListener {
        public void onDropFinish();
    }

}
