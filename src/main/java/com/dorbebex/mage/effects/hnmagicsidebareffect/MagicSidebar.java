package com.dorbebex.mage.effects.hnmagicsidebareffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * MagicSidebar, this GlSurface is drawn on the top of window.
 *
 **/
public class MagicSidebar extends GLSurfaceView {
    private MagicSidebarRender mRenderer;
    private volatile Thread mDrawThread;
    private long mFrameInterval;

    protected int mFramePerSecond = 30;
    private Context mContext;
    private volatile boolean mStart = false;

    /**
     * MagicSidebar Constructor
     *
     * @param context current context.
     * @param attrs attribute.
     *
     **/
    public MagicSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Integer division: at 30 frames per second this gives 33 ms, not 33.3. It is computed
        // once here, so changing mFramePerSecond later does not change the pacing.
        mFrameInterval = 1000/mFramePerSecond;
        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // Set OpenGL version.
        setEGLContextClientVersion(3);

        // Get a transparent rendering environment.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);

        // Set a transparent rendering surface.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // Tell system render subject is on the top.
        setZOrderOnTop(true);

        // Created here so corners and screenshot can be set before initAnimation attaches it.
        mRenderer = new MagicSidebarRender(mContext);
    }

    private void startDraw() {
        // Starts a new loop only when none is running, so two threads never request frames
        // together.
        if (mDrawThread == null || !mDrawThread.isAlive() || !mStart) {
            mStart = true;
            mDrawThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mStart && mDrawThread == Thread.currentThread()) {
                        long timeStart = System.currentTimeMillis();
                        requestRender();
                        long timeEnd = System.currentTimeMillis();
                        long costTime = timeEnd - timeStart;
                        // Subtracts the time spent requesting, so one frame takes about
                        // mFrameInterval. If that time is already used up, the loop goes on
                        // without sleeping.
                        long sleepTime = mFrameInterval - costTime;
                        if (sleepTime > 0) {
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                // An interrupt is only logged. The loop keeps running while mStart
                                // is true.
                                Log.e("MagicSidebar", "Thread was interrupted = ", e);
                            }
                        }
                    }
                }
            });
            mDrawThread.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDrawThread != null) {
            startDraw();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mStart = false;
        super.onDetachedFromWindow();
    }

    /**
     * Initialization animation.
     *
     **/
    public void initAnimation() {
        Log.i("MagicSidebar", "MagicSidebar init");
        // Call to onSurfaceCreated(), onSurfaceChanged() and onDrawFrame().
        if (mDrawThread == null) {
            setRenderer(mRenderer);
            // Must follow setRenderer. In this mode frames are drawn only when the draw thread
            // calls requestRender.
            setRenderMode(RENDERMODE_WHEN_DIRTY);
        }
        if (mStart) {
            return;
        }
        setVisibility(View.VISIBLE);
        startDraw();
    }

    /**
     * Set radius for corners.
     *
     * @param corners radius for four corners.
     * @param ltfRoundRadius radius of left, top and right pixels.
     *
     **/
    public void setRoundedCorners(float[] corners, float ltfRoundRadius) {
        mRenderer.setRoundedCorners(corners, ltfRoundRadius);
    }

    /**
     * Set screenshot mBitmap
     *
     * @param bitmap of full screenshot.
     *
     **/
    public void setScreenshot(Bitmap bitmap) {
        mRenderer.setScreenshot(bitmap);
    }

    /**
     * Start move in animation.
     *
     **/
    public void startAnim() {
        Log.i("MagicSidebar", "MagicSidebar startAnim");
        mRenderer.startAnim();
    }
}
