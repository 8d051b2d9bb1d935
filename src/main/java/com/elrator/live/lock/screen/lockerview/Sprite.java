/*
 * Draws a two-frame butterfly whose motion is driven by draw. Each draw call runs update, which
 * switches the frame and moves the sprite 4 px right, but only while it is started and at least 50
 * ms after the last step. A stopped sprite is still drawn, frozen in place.
 */
package com.elrator.live.lock.screen.lockerview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.elrator.live.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The butterfly: flaps through its frames and flies to the right, coming back in from the left
 * once it has left the screen.
 */
public class Sprite {
    private static int[] wingResIds = {
            R.drawable.butterfly1,
            R.drawable.butterfly2
    };
    private static final int STEP = 4;

    private int currentFrame=0;
    private boolean isRunning=false;
    private List<Bitmap> bitmaps=new ArrayList<Bitmap>();

    private long timePrevFrame = 0;
    private long timeNow;
    private long timeDelta;
    private int screenWidth;
    int x;
    int y;
    public Sprite(Resources res, int screenWidth, int screenHeight) {
        for(int i=0;i<wingResIds.length;i++){
            this.bitmaps.add(BitmapFactory.decodeResource(res,wingResIds[i]));
        }
        this.screenWidth=screenWidth;

         x=(int)(screenWidth*0.0f);
         y=(int)(screenHeight*0.4f);
    }

    private void update() {
        if(!isRunning) {
            return;
        }

        timeNow = System.currentTimeMillis();
        timeDelta = timeNow - timePrevFrame;
        // timePrevFrame starts at 0, so the first update after start steps at once. Later steps
        // cap the pace at 4 px per 50 ms, or 80 px a second.
        if( timeDelta >= 50) {
            currentFrame=++currentFrame%wingResIds.length;
            timePrevFrame = timeNow;
            x+=STEP;
            // Setting x to minus the bitmap's width puts the sprite just past the left edge, so it
            // slides back in whole.
            if(x > screenWidth) {
                x=-bitmaps.get(currentFrame).getWidth();
            }
        }
    }

    public void draw(Canvas canvas) {
        update();
        canvas.drawBitmap(bitmaps.get(currentFrame), x, y, null);
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void start() {
        isRunning=true;
    }

    public void stop() {
        isRunning=false;
    }
}
