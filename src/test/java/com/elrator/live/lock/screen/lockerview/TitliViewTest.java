/*
 * Renders frames of the lock screen's animated surface view and samples pixels at offsets scaled
 * from the view's size, checking each drawn part's colour and that the butterfly and skull change
 * after idle time. A second test checks that destroying the surface of a paused view returns
 * rather than blocking.
 */
package com.elrator.live.lock.screen.lockerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.elrator.live.lock.screen.LockScreenTestBase;
import com.elrator.live.lock.screen.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class TitliViewTest extends LockScreenTestBase {

    // the placeholders' colours
    private static final int BACKGROUND = 0xFF1A2340;
    private static final int SLIDER = 0xFFFF6A00;
    /**
     * The skull only has to match one of these eight colours, not a particular one.
     */
    private static final List<Integer> SKULLS = Arrays.asList(0xFFE53935, 0xFFFB8C00, 0xFFFDD835,
            0xFF43A047, 0xFF00ACC1, 0xFF1E88E5, 0xFF8E24AA, 0xFFEC407A);
    private static final int WINGS_UP = 0xFFF06292;
    private static final int WINGS_DOWN = 0xFFC0CA33;

    @Test
    public void drawsTheBackgroundSliderSkullAndAFlappingButterfly() {
        TitliView view = (TitliView) showLock().findViewById(R.id.image_lock_background);
        int width = view.getWidth();
        int height = view.getHeight();

        Bitmap frame = drawFrame(view);
        assertEquals(BACKGROUND, frame.getPixel(width / 2, 5));
        // The sample point is 5 px in from the right edge and 5 px below 85% of the height, so y
        // is 855 when the view is 1000 px tall.
        assertEquals(SLIDER, frame.getPixel(width - 5, (int) (height * 0.85f) + 5));
        int skull = frame.getPixel(24, (int) (height * 0.8f) + 24);
        assertTrue(Integer.toHexString(skull), SKULLS.contains(skull));
        // This row is 20 px below 40% of the height, so y is 420 for a 1000 px tall view.
        int butterflyY = (int) (height * 0.4f) + 20;
        assertEquals(WINGS_DOWN, frame.getPixel(6, butterflyY));

        idleFor(50);
        frame = drawFrame(view);
        assertEquals(WINGS_UP, frame.getPixel(28, butterflyY));
        // it flew on to the right
        assertEquals(BACKGROUND, frame.getPixel(6, butterflyY));
        assertTrue(skull != frame.getPixel(24, (int) (height * 0.8f) + 24));
    }

    @Test
    public void aPausedViewLetsItsSurfaceGo() throws InterruptedException {
        final TitliView view = (TitliView) showLock().findViewById(R.id.image_lock_background);
        view.pause();
        idle();
        // the draw thread now waits for a resume
        Thread.sleep(200);

        Thread destroy = new Thread(new Runnable() {
            @Override
            public void run() {
                view.surfaceDestroyed(view.getHolder());
            }
        });
        // A daemon thread plus a 5 s join means a teardown that blocks fails the assertion instead
        // of hanging the run.
        destroy.setDaemon(true);
        destroy.start();
        destroy.join(5000);
        assertFalse(destroy.isAlive());
    }
}
