/*
 * Drives four track animations under Robolectric's native graphics. Each test feeds touches or
 * starts an animation, moves the paused main-looper clock with advance, draws into a bitmap and
 * samples single pixels. The shared listener records when an animation ends.
 */
package com.dorbebex.hntrackanimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dorbebex.HardwareShot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** D37–D40: each animation starts on a view, advances and draws into a bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackAnimationsTest {
    private final View mView = new View(RuntimeEnvironment.getApplication());
    /**
     * A one-element array so the anonymous listener can set it; each test gets a fresh instance,
     * so it starts false.
     */
    private final boolean[] mEnded = {false};
    private final Animator.AnimatorListener mListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            mEnded[0] = true;
        }
    };

    @Before
    public void pauseFrames() {
        // With frames paused, animations move only when advance idles the main looper for a given
        // span.
        ShadowChoreographer.setPaused(true);
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time, event time and meta state are all 0.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void fingerTrailGlowsUntilLift() throws InterruptedException {
        TrackAnimationImpl track = new TrackAnimationImpl();
        track.onTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 50));
        // Eight moves run from x 40 to 180, and y alternates. For example, x 40 gives 50 and x 60
        // gives 50 + 20 / 2 = 60, so the trail zigzags between 50 and 60.
        for (int x = 40; x <= 180; x += 20) {
            // Real sleeps space the moves in wall time, since the touches carry no timestamps of
            // their own.
            Thread.sleep(10);
            track.onTouchEvent(event(MotionEvent.ACTION_MOVE, x, 50 + (x % 40) / 2f));
        }
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        track.draw(new Canvas(bitmap));
        // The point (60, 51) sits by the trail near its start and reads fully opaque.
        assertEquals(255, Color.alpha(bitmap.getPixel(60, 51)));

        track.onTouchEvent(event(MotionEvent.ACTION_UP, 180, 50));
        bitmap.eraseColor(0);
        track.draw(new Canvas(bitmap));
        // After the lift the same pixel is fully transparent, so the trail is gone as soon as
        // ACTION_UP is handled.
        assertEquals(0, bitmap.getPixel(60, 51));
    }

    @Test
    public void scanGlowsOverThePicture() {
        ScanAnimationImpl scan = new ScanAnimationImpl(mView);
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // The 60 by 60 picture is placed in the rect from 20 to 80, so pixel (50, 50) is its
        // middle.
        scan.setBitmap(picture, new RectF(20, 20, 80, 80));
        scan.addListener(mListener);
        scan.setDuration(500);
        scan.start();
        advance(100);
        // The picture shows through the middle of the glow.
        assertEquals(Color.RED, HardwareShot.draw(100, 100, scan::draw).getPixel(50, 50));
        // 100 + 600 ms passes the 500 ms duration.
        advance(600);
        assertTrue(mEnded[0]);
    }

    @Test
    public void transformDrawsBetweenTheRects() {
        TransformAnimationImpl transform = new TransformAnimationImpl(mView);
        transform.setBitmapRect(new RectF(30, 30, 70, 70), new RectF(0, 0, 100, 100));
        transform.addListener(mListener);
        transform.start();
        advance(300);
        assertNotEquals(0, Color.alpha(HardwareShot.draw(100, 100, transform::draw).getPixel(50, 50)));
        advance(1000);
        assertTrue(mEnded[0]);
        // Once the animation has ended, nothing is drawn at the centre.
        assertEquals(0, HardwareShot.draw(100, 100, transform::draw).getPixel(50, 50));
    }

    @Test
    public void flowLightRunsFromItsInitialAngle() {
        FlowLightAnimationImpl flow = new FlowLightAnimationImpl(mView);
        flow.setBitmapRect(new RectF(30, 30, 70, 70), new RectF(0, 0, 100, 100));
        flow.addListener(mListener);
        flow.start(0.5f);
        advance(300);
        // The light runs along the picture's edge.
        assertNotEquals(0, Color.alpha(HardwareShot.draw(100, 100, flow::draw).getPixel(30, 50)));
        // 300 + 2000 ms is enough for the run to end.
        advance(2000);
        assertTrue(mEnded[0]);
    }
}
