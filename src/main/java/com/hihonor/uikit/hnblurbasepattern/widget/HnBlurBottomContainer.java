/*
 * Bottom bar container that draws its children clipped to a rounded path, then draws a top-edge
 * divider when a blur controller asks for one. The overridden background setters and a helper
 * built from the hnTransparentNav attribute decide the background together: once that helper
 * reports transparent navigation, every later background request is replaced by transparency. The
 * owning pattern must call setBlurControllers before the first layout, because onLayout pushes a
 * mask color into the primary controller and dispatchDraw asks the controllers whether a divider
 * is wanted. The corner radius and the divider are plain setters that are read on the next draw.
 */
package com.hihonor.uikit.hnblurbasepattern.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.hihonor.uikit.hnblurbasepattern.R;
import com.hihonor.uikit.hncurvatureround.widget.HnCurvatureRoundUtils;

public class HnBlurBottomContainer extends FrameLayout {
    private float mCornerRadius;
    private HnBlurController mBlurController;
    private HnBlurController mSecondBlurController;
    private Drawable mDivider;
    private boolean mIsAddToolbarMenu;
    /**
     * Mask colors pushed to the primary controller on each layout: the first when the container
     * has no children or no content height, the second otherwise.
     */
    private int mMaskColorForEmpty;
    private int mMaskColorForNonEmpty;

    /**
     * Member - int mCountableBlurState.
     */
    protected int mCountableBlurState = 0;
    /**
     * Member - YoYoBysideHelper mYoYoHelper.
     */
    private YoYoBysideHelper mYoYoHelper;

    /**
     * Member - Drawable mOriginalBackground.
     * Use mOriginalBackground to save original background drawable
     */
    protected Drawable mOriginalBackground;
    /**
     * A Drawable with transparent color.
     */
    protected Drawable mBlurredBackground;

    /**
     * Member - mTransparentBackground.
     * A Drawable with transparent color, used as background when transparent navigation is satisfied.
     */
    protected final Drawable mTransparentBackground = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Reused across draws so no allocation happens per frame; mPath is rebuilt on each draw and
     * also backs the outline, so the outline reflects the most recently built path.
     */
    private Path mPath = new Path();
    private RectF mRectF = new RectF();
    private Rect mDividerRect = new Rect();

    /**
     * hnBlurBottomContainer.
     *
     * @param context context
     * @param attrs attrs
     */
    public HnBlurBottomContainer(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnBlurBasePatternStyle);
    }

    /**
     * hnBlurBottomContainer.
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public HnBlurBottomContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both flags default to true when the attribute is absent from the layout and the style;
        // the array is recycled at once because nothing else is read from it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.HnBlurBottomContainer, defStyleAttr, 0);
        final boolean isTransparentNav = typedArray.getBoolean(
                R.styleable.HnBlurBottomContainer_hnTransparentNav, true);
        mIsAddToolbarMenu = typedArray.getBoolean(
                R.styleable.HnBlurBottomContainer_hnAddToolbarMenu, true);
        typedArray.recycle();
        // The background here is whatever the super constructor applied from XML; if there is
        // none, a default toolbar color is created and installed, so mOriginalBackground is
        // non-null at the end of construction.
        mOriginalBackground = getBackground();
        mBlurredBackground = new ColorDrawable(Color.TRANSPARENT);
        if (mOriginalBackground == null) {
            mOriginalBackground = new ColorDrawable(getResources().getColor(
                    R.color.magic_toolbar_bg));
            // mYoYoHelper is still null at this point, so the override passes this drawable
            // through rather than substituting transparency.
            setBackground(mOriginalBackground);
        }
        setClickable(true);
        mMaskColorForEmpty = getResources().getColor(R.color.magic_color_bg_cardview);
        mMaskColorForNonEmpty = getResources().getColor(R.color.magic_toolbar_bg);
        // Created last; until this line the background overrides treat transparent navigation as
        // not satisfied.
        mYoYoHelper = new YoYoBysideHelper(context, isTransparentNav);
    }

    /**
     * The null check matters because this override can run during the super constructor and during
     * the default-background step, both before mYoYoHelper exists.
     */
    @Override
    public void setBackground(Drawable background) {
        // If transparent navigation is satisfied, a transparent background is used instead.
        super.setBackground((mYoYoHelper != null && mYoYoHelper.isSatisfyTransparentNav())
                ? mTransparentBackground : background);
    }

    @Override
    public void setBackgroundColor(int color) {
        // If transparent navigation is satisfied, a transparent color is used instead.
        super.setBackgroundColor((mYoYoHelper != null && mYoYoHelper.isSatisfyTransparentNav())
                ? Color.TRANSPARENT : color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Content counts as empty when there are no children or the height is taken up entirely by
        // vertical padding, for example paddingTop 0, paddingBottom 48 and height 48. A primary
        // controller must already be set, since it is dereferenced here.
        if (getChildCount() == 0 || getHeight() == getPaddingTop() + getPaddingBottom()) {
            mBlurController.setBottomBlurMaskColor(mMaskColorForEmpty, false);
        } else {
            mBlurController.setBottomBlurMaskColor(mMaskColorForNonEmpty, false);
        }
        mYoYoHelper.calculateChildState(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The save/restore pair confines the clip to this draw pass, so it applies to the children
        // and the divider but not to anything drawn after this view.
        canvas.save();
        mPath.reset();
        // A zero radius skips the clip and outline setup, and the path stays empty after the
        // reset. The array carries the radius in its first four entries and zeros in the last
        // four, the reverse of the top container.
        if (Float.compare(mCornerRadius, 0) != 0) {
            float[] clipPadding = new float[] {mCornerRadius, mCornerRadius, mCornerRadius,
                mCornerRadius, 0, 0, 0, 0};
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            mRectF.set(0f, 0f, width, height);
            HnCurvatureRoundUtils
                    .clipCanvasWithType(getContext(), canvas, mPath,
                            HnCurvatureRoundUtils.getWidgetsRoundType(this), mRectF, clipPadding);
            // A new provider is installed on each draw that has a radius; it reads mPath when the
            // outline is queried, so it follows whatever path the clip utility just wrote.
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setPath(mPath);
                }
            });
            setClipToOutline(true);
        }
        super.dispatchDraw(canvas);
        // The divider is drawn after the children so it sits on top of them; when a second
        // controller exists, a request from either controller is enough.
        if (mSecondBlurController == null ? mBlurController.isDrawBottomDivider()
                : mBlurController.isDrawBottomDivider() || mSecondBlurController.isDrawBottomDivider()) {
            drawBottomDivider(canvas);
        }
        canvas.restore();
    }

    /**
     * Description:: set divider
     * @param divider divider
     */
    protected void setDivider(Drawable divider) {
        mDivider = divider;
    }

    /**
     * Describe setBlurControllers
     *
     * @param scrollViewController scrollViewController
     * @param secondViewController secondViewController
     */
    protected void setBlurControllers(HnBlurController scrollViewController,
            HnBlurController secondViewController) {
        mBlurController = scrollViewController;
        mSecondBlurController = secondViewController;
    }

    /**
     * Describe setBottomCornerRadius
     *
     * @param radius radius
     */
    protected void setBottomCornerRadius(float radius) {
        mCornerRadius = radius;
    }

    public boolean isAddToolbarMenu() {
        return mIsAddToolbarMenu;
    }

    Drawable getOriginalBackground() {
        return mOriginalBackground;
    }

    YoYoBysideHelper getYoYoBysideHelper() {
        return mYoYoHelper;
    }

    /**
     * Spans the top edge, inset by the corner radius on both sides so it stays clear of the
     * rounded corners; for example, width 1080 and radius 24 give bounds 24..1056, with a height
     * equal to the drawable's intrinsic height. Nothing is drawn when no divider was set.
     */
    private void drawBottomDivider(Canvas canvas) {
        if (mDivider != null) {
            mDividerRect.left = (int) mCornerRadius;
            mDividerRect.right = (int) (getRight() - getLeft() - mCornerRadius);
            mDividerRect.top = 0;
            mDividerRect.bottom = mDivider.getIntrinsicHeight();
            mDivider.setBounds(mDividerRect);
            mDivider.draw(canvas);
        }
    }

    /**
     * Invalidate mDivider area
     */
    protected void invalidateDivider() {
        // Repaints only the strip the divider occupies; setDivider must have supplied a non-null
        // drawable first.
        invalidate(0, 0, getMeasuredWidth(), mDivider.getIntrinsicHeight());
    }
}
