/*
 * Wraps a ripple effect object that draws onto this view's canvas in a single pass.
 * startDreamyRipple gives the effect a bitmap, a centre in screen-normalised coordinates and a
 * full-screen rectangle, and then starts it. startDiffusion and endAnimation forward the later
 * phases to the effect, and endAnimation also hides the view. Screen size is read once, at
 * construction.
 */
package com.hihonor.hntransgate.ui.view.door;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.dorbebex.mage.effects.hndokoringeffect.DokoRippleImpl;

/**
 * 梦幻物质(圆形蒙版)
 */
public class DreamyRippleCircleView extends View {
    /**
     * The effect is built with this view and paints only when onDraw hands it the canvas.
     */
    private final DokoRippleImpl mDreamyRippleImpl;

    /**
     * Read once in the constructor and used both for the default centre and to normalise the
     * centre into the 0..1 range.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private final float HALF_DIVISION = 2f;

    public DreamyRippleCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DreamyRippleCircleView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        mDreamyRippleImpl = new DokoRippleImpl(this);
        setVisibility(View.VISIBLE);
        mScreenWidth = CommonUtils.getScreenWidth(context);
        mScreenHeight = CommonUtils.getFullScreenHeight(context);
    }

    /**
     * 结束动效
     */
    public void endAnimation() {
        // The view is hidden before the effect is cancelled, so nothing is shown whatever state
        // the cancel leaves the effect in.
        setVisibility(View.GONE);
        if (mDreamyRippleImpl != null) {
            mDreamyRippleImpl.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDreamyRippleImpl != null) {
            mDreamyRippleImpl.draw(canvas);
        }
    }

    /**
     * 执行扩散动效
     */
    public void startDiffusion() {
        if (mDreamyRippleImpl != null) {
            mDreamyRippleImpl.startDiffusion();
        }
    }

    /**
     * 启动乐成动效
     *
     * @param rect   乐成动效作用区域
     * @param bitmap 壁纸截图
     */
    public void startDreamyRipple(RectF rect, Bitmap bitmap) {
        // A missing bitmap stops the call before any effect state is set, but a null rect is
        // allowed and falls back to the screen centre.
        if (bitmap == null || mDreamyRippleImpl == null) {
            Log.e("DreamyRippleCircleView", "bitmap or mDreamyRippleImpl is null");
            return;
        }
        mDreamyRippleImpl.setBitmap(bitmap);
        // For example, on a 1080x2400 screen with a null rect the centre is (540, 1200), giving
        // setCenter(0.5, 0.5). A rect centred at (270, 600) gives (0.25, 0.25).
        float centerX = rect == null ? mScreenWidth / HALF_DIVISION : rect.centerX();
        float centerY = rect == null ? mScreenHeight / HALF_DIVISION : rect.centerY();
        mDreamyRippleImpl.setCenter(centerX / mScreenWidth, centerY / mScreenHeight);
        // The drawing area is always the whole screen, and the rect argument only chooses the
        // centre.
        mDreamyRippleImpl.setRect(new RectF(0, 0, mScreenWidth, mScreenHeight));
        mDreamyRippleImpl.start();
    }
}
