package com.dorbebex.mage.effects.hndokoringeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;

import com.dorbebex.HardwareShot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** D34: the ring and the ripple run on a view, end their diffusion and draw their shader. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DokoEffectTest {
    private final View mView = new View(RuntimeEnvironment.getApplication());

    /** The animators gate their clocks on wall time, so frames are spaced by real sleeps. */
    private void runFrames(int frames) throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        for (int i = 0; i < frames; i++) {
            Thread.sleep(35);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(35));
        }
    }

    @Test
    public void ringDiffusesAndDraws() throws InterruptedException {
        DokoRingImpl ring = new DokoRingImpl(mView);
        boolean[] ended = {false};
        ring.setDiffusionAnimEndListener(() -> ended[0] = true);
        ring.setRect(new RectF(0, 0, 100, 100));
        ring.setCenter(0.5f, 0.5f);
        ring.start();
        runFrames(12);
        // doko_fragment draws a ring around the centre, transparent inside and outside it.
        Bitmap bitmap = HardwareShot.draw(100, 100, ring::draw);
        assertEquals(Color.rgb(0, 102, 255), bitmap.getPixel(58, 50));
        assertEquals(0, bitmap.getPixel(50, 50));
        assertEquals(0, bitmap.getPixel(80, 50));
        ring.setAlpha(0.5f);
        assertEquals(128, Color.alpha(HardwareShot.draw(100, 100, ring::draw).getPixel(58, 50)), 2);

        ring.startDiffusion();
        runFrames(30);
        assertTrue(ended[0]);
        // The ring has spread out of the rect.
        assertEquals(0, HardwareShot.draw(100, 100, ring::draw).getPixel(58, 50));
        ring.cancel();
        assertEquals(0, HardwareShot.draw(100, 100, ring::draw).getPixel(50, 50));
    }

    @Test
    public void rippleEndsAndDraws() throws InterruptedException {
        DokoRippleImpl ripple = new DokoRippleImpl(mView);
        boolean[] ended = {false};
        ripple.setRippleAnimEndListener(() -> ended[0] = true);
        Bitmap screen = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.RED);
        ripple.setBitmap(screen);
        ripple.setRect(new RectF(0, 0, 100, 100));
        ripple.start();
        ripple.startDiffusion();
        runFrames(20);
        assertTrue(ended[0]);
        // dokoripple_fragment draws a disc around the centre over the screen it was given.
        Bitmap bitmap = HardwareShot.draw(100, 100, ripple::draw);
        assertEquals(Color.rgb(0, 204, 153), bitmap.getPixel(50, 50));
        assertEquals(Color.RED, bitmap.getPixel(2, 2));
    }
}
