/*
 * Plays a looping flip-book animation of eight skull images at a fixed spot on a canvas. The
 * constructor decodes every frame once and places the sprite at the left edge, 80% of the way down
 * the screen. Each draw call first advances the frame, if the sprite is started and at least 50 ms
 * have passed, and then paints the current frame. start and stop only control advancing, so a
 * stopped sprite keeps painting its last frame.
 */
package com.elrator.live.lock.screen.lockerview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.elrator.live.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

public class SpriteSkullFrame {
    private static int[] eyeResIds = {
            R.drawable.skull1,
            R.drawable.skull2,
            R.drawable.skull3,
            R.drawable.skull4,
            R.drawable.skull5,
            R.drawable.skull7,
            R.drawable.skull8,
            R.drawable.skull9
    };

    private int currentFrame=0;
    private boolean isRunning=false;
    private List<Bitmap> bitmaps=new ArrayList<Bitmap>();

    private long timePrevFrame = 0;
    private long timeNow;
    private long timeDelta;
    private int width;
    private int height;
    int x;
    int y;
    public SpriteSkullFrame(Resources res, int screenWidth, int screenHeight) {
        Bitmap bitmap=BitmapFactory.decodeResource(res,eyeResIds[0]);
        this.bitmaps.clear();
        this.bitmaps.add(bitmap);
        for(int i=1;i<eyeResIds.length;i++){
            this.bitmaps.add(BitmapFactory.decodeResource(res,eyeResIds[i]));
        }
        // The reported size comes from the first frame only.
        this.width=bitmap.getWidth();
        this.height=bitmap.getHeight();

         x=(int)(screenWidth*0.0f);
         y=(int)(screenHeight*0.8f);
    }

    private void update() {
        if(!isRunning) {
            return;
        }

        timeNow = System.currentTimeMillis();
        timeDelta = timeNow - timePrevFrame;
        if( timeDelta >= 50) {
            // Pre-increments, then wraps: from frame 7 the index becomes 8, and 8 % 8 gives 0.
            // Because timePrevFrame starts at 0, the first update after start always advances.
            currentFrame=++currentFrame%eyeResIds.length;
            timePrevFrame = timeNow;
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

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
