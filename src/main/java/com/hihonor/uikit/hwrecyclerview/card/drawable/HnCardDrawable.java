/*
 * Draws a list card background by wrapping a LayerDrawable, read from the hnCardBackground
 * attribute, that holds a GradientDrawable card layer and a divider layer, and forwards most
 * Drawable calls to it. The card type (0 single, 1 header, 2 inseparable, 3 tail) picks the corner
 * radii and whether the divider is drawn. Each layer's horizontal insets are the sum of a resource
 * padding, a safe-inset offset and a user offset; setLayerInset writes them and updateBounds
 * pushes them onto the child bounds. clipRoundRect arms a clip that applies only to the next draw.
 * mBackground is assigned only in inflate, and most methods call it directly, so inflate must
 * succeed first.
 */
package com.hihonor.uikit.hwrecyclerview.card.drawable;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;
import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwwidgetsafeinsets.widget.IHnSafeInsetsApplicable;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * hn card background drawable
 */
public class HnCardDrawable extends Drawable implements Drawable.Callback, IHnSafeInsetsApplicable {
    private static final String TAG = "HnCardDrawable";
    /**
     * Logical corners in the order top-start, top-end, bottom-end, bottom-start, matching the
     * parameters of setCornerRadii.
     */
    private static final int RADIUS_ARRAY_LENGTH = 4;
    /**
     * Path radii take an x,y pair for each of the four corners.
     */
    private static final int RAW_RADIUS_ARRAY_LENGTH = 8;
    /**
     * Divider alpha values: fully shown and fully hidden.
     */
    private static final int DIVIDER_MAX_ALPHA = 255;
    private static final int DIVIDER_MIN_ALPHA = 0;
    private LayerDrawable mBackground;
    private GradientDrawable mCardBackground;
    private Drawable mDivider;
    private HnBlurSwitch mBlurSwitch;
    /**
     * Stays -1 until a card type is set; -1 matches no case, so drawBackground hides the divider.
     */
    private int mCardType = -1;
    /**
     * In inflate this is the max start dimension minus the list card start padding; setCardPadding
     * overrides it, but the new value reaches the layers only at the next setLayerInset.
     */
    private int mCardPaddingStart;
    private int mCardPaddingEnd;
    private int mDividerPaddingStart;
    private int mDividerPaddingEnd;
    /**
     * Current logical radii, kept in step with the card layer so the corner animators can start
     * from them.
     */
    private float[] mRadiusArray = new float[RADIUS_ARRAY_LENGTH];
    /**
     * Reused on every clipped draw and reset afterwards, because addRoundRect appends to whatever
     * the path already holds.
     */
    private Path mClipPath = new Path();
    private RectF mClipRectF = new RectF();
    private float mCardRadius;
    /**
     * One-shot flag set by clipRoundRect and cleared after the next clipped draw.
     */
    private boolean mIsClipRoundRect;
    private int mCornerHeight;
    /**
     * Also one-shot: drawBackground clears it after using it once.
     */
    private boolean mIsHeightFixed;
    private boolean mIsDividerVisible;
    /**
     * User offsets added on top of the padding and the safe inset, for both the card and the
     * divider layer.
     */
    private int mInsetStartOffsetByUser;
    private int mInsetEndOffsetByUser;

    /**
     * Safe-inset offsets from applySafeInsetOffset or the setters below, added to both layers'
     * insets.
     */
    private int mSafeInsetStartOffset;
    private int mSafeInsetEndOffset;

    protected static TypedArray obtainAttributes(
            Resources resources,
            Resources.Theme theme,
            AttributeSet set,
            int[] attrs) {
        // With a theme, attributes are resolved through it so theme references work; without one,
        // plain resource lookup is used.
        return theme == null
                ? resources.obtainAttributes(set, attrs)
                : theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    /**
     * Copies the card layer's single uniform corner radius into all four logical slots, so an
     * animator started before any card type is set begins from the XML radius.
     */
    private void initRadius() {
        if (mCardBackground == null) {
            return;
        }

        for (int i = 0; i < mRadiusArray.length; i++) {
            mRadiusArray[i] = mCardBackground.getCornerRadius();
        }
    }

    // card types: 0 single, 1 header, 2 inseparable, 3 tail
    private float[] createTargetRadii(int cardType) {
        float[] targetRadii;
        switch (cardType) {
            case 1:
                targetRadii = new float[]{
                    mCardRadius, mCardRadius, 0.0f, 0.0f
                };
                break;
            case 3:
                targetRadii = new float[]{
                    0.0f, 0.0f, mCardRadius, mCardRadius
                };
                break;
            case 0:
                targetRadii = new float[]{
                    mCardRadius, mCardRadius, mCardRadius, mCardRadius
                };
                break;
            default:
                targetRadii = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
                break;
        }
        return targetRadii;
    }

    /**
     * draw card background
     *
     * @param canvas canvas
     */
    private void drawBackground(Canvas canvas) {
        if (mBackground == null) {
            HnLogger.error(TAG, "drawBackground failed background drawable is null");
            return;
        }
        // divider is shown only for header and inseparable cards
        if (mCardType == 1 || mCardType == 2) {
            mDivider.setAlpha(DIVIDER_MAX_ALPHA);
        } else {
            mDivider.setAlpha(DIVIDER_MIN_ALPHA);
        }
        // Clipped path: only a strip near the top of the card is drawn, with square top corners
        // and rounded bottom corners.
        if (mIsClipRoundRect) {
            canvas.save();
            float[] radii =
                    new float[RAW_RADIUS_ARRAY_LENGTH]; // 8 is the [] length of the float
            radii[0] = 0.0f;
            radii[1] = 0.0f;
            radii[2] = 0.0f;
            radii[3] = 0.0f;
            radii[4] = mCardRadius;
            radii[5] = mCardRadius;
            radii[6] = mCardRadius;
            radii[7] = mCardRadius;
            Rect bounds = mCardBackground.getBounds();
            // By default the clip covers the top cornerHeight pixels of the card layer.
            mClipRectF.set(bounds.left, bounds.top, bounds.right, bounds.top + mCornerHeight);
            // Fixed height: the clip runs down to bottom + radius - cornerHeight. With bounds
            // 0..200, radius 16 and cornerHeight 10, that is 0..206. Divider visibility then comes
            // from mIsDividerVisible instead of the card type.
            if (mIsHeightFixed) {
                mClipRectF.set(bounds.left, bounds.top, bounds.right,
                        bounds.bottom + mCardRadius - mCornerHeight);
                mIsHeightFixed = false;
                updateDividerVisible();
            } else if (mCornerHeight < mCardRadius) {
                mClipRectF.set(bounds.left, bounds.top - (mCardRadius - mCornerHeight),
                        bounds.right, bounds.top + mCornerHeight);
            }
            mClipPath.addRoundRect(mClipRectF, radii, Path.Direction.CW);
            canvas.clipPath(mClipPath);
            // The blur layer gets the same path, so the blur matches the visible shape.
            if (mBlurSwitch != null) {
                mBlurSwitch.setBlurOutLine(mClipPath);
            }
            mClipPath.reset();
            // Cleared so the next draw is unclipped unless clipRoundRect is called again.
            mIsClipRoundRect = false;
            mBackground.draw(canvas);
            canvas.restore();
        } else {
            // Unclipped path: the blur outline follows the inset card layer when there is one,
            // otherwise the whole background.
            if (mBlurSwitch != null) {
                Rect bounds = mCardBackground != null
                        ? mCardBackground.getBounds() : mBackground.getBounds();
                mBlurSwitch.setBlurOutLine(bounds.left, bounds.top, bounds.right, bounds.bottom);
            }
            mBackground.draw(canvas);
        }
    }

    /**
     * draws the card background
     *
     * @param canvas canvas
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void draw(Canvas canvas) {
        drawBackground(canvas);
    }

    /**
     * This method and the ones that follow hand the call to mBackground, so they depend on inflate
     * having assigned it.
     */
    @Override
    public void setAlpha(int alpha) {
        mBackground.setAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return mBackground.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBackground.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mBackground.getOpacity();
    }

    @Override
    public boolean onLayoutDirectionChanged(int layoutDirection) {
        return mBackground.onLayoutDirectionChanged(layoutDirection);
    }

    /**
     * The layer drawable lays out its card and divider layers inside these bounds using the
     * current layer insets.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        mBackground.setBounds(bounds);
    }

    @Override
    public boolean getPadding(Rect rect) {
        return mBackground.getPadding(rect);
    }

    @Override
    public void setTintList(ColorStateList colorStateList) {
        mBackground.setTintList(colorStateList);
    }

    @Override
    public void setTintMode(PorterDuff.Mode mode) {
        mBackground.setTintMode(mode);
    }

    @Override
    public void setTintBlendMode(BlendMode mode) {
        mBackground.setTintBlendMode(mode);
    }

    @Override
    public void setAutoMirrored(boolean mirrored) {
        mBackground.setAutoMirrored(mirrored);
    }

    @Override
    public boolean isAutoMirrored() {
        return mBackground.isAutoMirrored();
    }

    /**
     * Invalidates the inner drawable first, then this one, so this drawable's callback also asks
     * the host to redraw.
     */
    @Override
    public void invalidateSelf() {
        mBackground.invalidateSelf();
        super.invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable drawable, Runnable runnable, long l) {
        mBackground.scheduleDrawable(drawable, runnable, l);
    }

    @Override
    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        mBackground.unscheduleDrawable(drawable, runnable);
    }

    /**
     * LayerDrawable.onStateChange is protected, so it is reached by reflection. Any result that is
     * not a Boolean, including a failed call, is reported as no state change.
     */
    @Override
    protected boolean onStateChange(int[] state) {
        Object result = HwReflectUtil.callMethod(mBackground, "onStateChange",
                new Class[]{int[].class}, new Object[]{state}, LayerDrawable.class);
        HnLogger.info(TAG, "onStateChange = " + result);
        if (result instanceof Boolean) {
            return (boolean) result;
        }
        return false;
    }

    @Override
    public boolean canApplyTheme() {
        return mBackground.canApplyTheme();
    }

    @Override
    public boolean hasFocusStateSpecified() {
        return mBackground.hasFocusStateSpecified();
    }

    @Override
    public void applyTheme(Resources.Theme theme) {
        mBackground.applyTheme(theme);
    }

    @Override
    public boolean isStateful() {
        return mBackground.isStateful();
    }

    @Override
    public void jumpToCurrentState() {
        mBackground.jumpToCurrentState();
    }

    @Override
    public void setHotspot(float x, float y) {
        mBackground.setHotspot(x, y);
    }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) {
        mBackground.setHotspotBounds(left, top, right, bottom);
    }

    @Override
    public void setDither(boolean dither) {
        mBackground.setDither(dither);
    }

    @Override
    public int getIntrinsicWidth() {
        return mBackground.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBackground.getIntrinsicHeight();
    }

    @Override
    public int getChangingConfigurations() {
        return mBackground.getChangingConfigurations();
    }

    @Override
    public Drawable mutate() {
        // After mutating, the card and divider fields are looked up again so they point at the
        // layers the layer drawable now holds.
        mBackground.mutate();
        final Drawable currentDrawable = mBackground.findDrawableByLayerId(R.id.card_background);
        if (currentDrawable instanceof GradientDrawable) {
            mCardBackground = (GradientDrawable) currentDrawable;
        }
        mDivider = mBackground.findDrawableByLayerId(R.id.card_divider);
        return this;
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        mBackground.invalidateDrawable(drawable);
    }

    @Override
    public void inflate(Resources resources, XmlPullParser parser,
                        AttributeSet set, Resources.Theme theme)
            throws IOException, XmlPullParserException {
        // The attribute must resolve to a LayerDrawable; if it does not, mBackground stays null
        // and nothing else is set up.
        super.inflate(resources, parser, set, theme);
        TypedArray attributes = obtainAttributes(resources, theme, set,
                R.styleable.HnCardDrawable);
        Drawable currentDrawable =
                attributes.getDrawable(R.styleable.HnCardDrawable_hnCardBackground);
        attributes.recycle();
        if (!(currentDrawable instanceof LayerDrawable)) {
            HnLogger.error(TAG, "background source type is invalid. background = "
                    + currentDrawable);
            return;
        }
        mBackground = (LayerDrawable) currentDrawable;
        mDivider = mBackground.findDrawableByLayerId(R.id.card_divider);
        // Radius and paddings come from dimension resources. Example card start: a max start of 24
        // minus a list card padding of 12 gives an inset of 12.
        mCardRadius = resources.getDimension(R.dimen.magic_corner_radius_listcard);
        mDividerPaddingStart = (int) resources.getDimension(R.dimen.magic_dimens_max_start);
        mDividerPaddingEnd = (int) resources.getDimension(R.dimen.magic_dimens_max_end);
        mCardPaddingStart =
                (int) (resources.getDimension(R.dimen.magic_dimens_max_start)
                        - resources.getDimension(R.dimen.magic_dimens_listcard_padding_start));
        mCardPaddingEnd =
                (int) (resources.getDimension(R.dimen.magic_dimens_max_end)
                        - resources.getDimension(R.dimen.magic_dimens_listcard_padding_end));
        currentDrawable = mBackground.findDrawableByLayerId(R.id.card_background);
        // If the card layer is not a GradientDrawable, the method returns with the divider set but
        // no card layer, no layer insets and no radius array.
        if (!(currentDrawable instanceof GradientDrawable)) {
            HnLogger.error(TAG, "background source type is invalid. currentDrawable = "
                    + currentDrawable);
            return;
        }
        mCardBackground = (GradientDrawable) currentDrawable;
        // Insets are written before initRadius reads the card layer's radius into mRadiusArray.
        setLayerInset();
        initRadius();
    }

    /**
     * init card blur layer info
     *
     * @param blurSwitch HnBlurSwitch
     */
    public void initBlurSwitch(HnBlurSwitch blurSwitch) {
        // Kept so drawBackground can hand the card's outline to the blur layer on every draw.
        mBlurSwitch = blurSwitch;
    }

    /**
     * get card type
     *
     * @return card type
     */
    public int getCardType() {
        return mCardType;
    }

    /**
     * set card paddingStart and paddingEnd
     *
     * @param paddingStart paddingStart
     * @param paddingEnd paddingEnd
     */
    public void setCardPadding(int paddingStart, int paddingEnd) {
        // A negative value keeps the current padding. Layers pick up the new values only at the
        // next setLayerInset, as called from setCardBackground or applySafeInsetOffset.
        mCardPaddingStart = paddingStart < 0 ? mCardPaddingStart : paddingStart;
        mCardPaddingEnd = paddingEnd < 0 ? mCardPaddingEnd : paddingEnd;
    }

    /**
     * set card background type
     *
     * @param cardType card type
     */
    public void setCardType(int cardType) {
        // Changes only the radii and the stored type; insets and bounds are left as they are.
        setCornerRadiusByCardType(cardType);
    }

    /**
     * Also the setter used by the "cornerRadii" animators: ofMultiFloat calls it with four floats
     * per frame. Each corner is expanded into the x,y pair GradientDrawable expects.
     */
    @SuppressLint("ObjectAnimatorBinding")
    public void setCornerRadii(float radiusTopStart, float radiusTopEnd, float radiusBottomEnd,
                               float radiusBottomStart) {
        mRadiusArray[0] = radiusTopStart;
        mRadiusArray[1] = radiusTopEnd;
        mRadiusArray[2] = radiusBottomEnd;
        mRadiusArray[3] = radiusBottomStart;
        if (mCardBackground != null) {
            mCardBackground.setCornerRadii(new float[]{radiusTopStart, radiusTopStart,
                radiusTopEnd, radiusTopEnd, radiusBottomEnd, radiusBottomEnd,
                radiusBottomStart, radiusBottomStart});
        }
        invalidateSelf();
    }

    /**
     * Uniform variant used for single cards; it sets GradientDrawable's single radius instead of a
     * radii array.
     */
    private void setCornerRadius(float radius) {
        mRadiusArray[0] = radius;
        mRadiusArray[1] = radius;
        mRadiusArray[2] = radius;
        mRadiusArray[3] = radius;
        if (mCardBackground != null) {
            mCardBackground.setCornerRadius(radius);
        }
        invalidateSelf();
    }

    // card types: 0 single, 1 header, 2 inseparable, 3 tail
    private void setCornerRadiusByCardType(int cardType) {
        // Unknown types leave the radii unchanged, but the type is still stored, so drawBackground
        // hides the divider for them.
        switch (cardType) {
            case 0:
                setCornerRadius(mCardRadius);
                break;
            case 1:
                setCornerRadii(mCardRadius, mCardRadius, 0.0f, 0.0f);
                break;
            case 2:
                setCornerRadii(0.0f, 0.0f, 0.0f, 0.0f);
                break;
            case 3:
                setCornerRadii(0.0f, 0.0f, mCardRadius, mCardRadius);
                break;
            default:
                break;
        }
        mCardType = cardType;
    }

    /**
     * set card background type
     *
     * @param cardType card type
     * @param dividerStart dividerStart. a negative value keeps the current dividerStart
     * @param dividerEnd dividerEnd. a negative value keeps the current dividerEnd
     * @param insetStart inset start
     * @param insetEnd inset end
     */
    public void setCardBackground(int cardType, int dividerStart, int dividerEnd, int insetStart,
                                  int insetEnd) {
        // A negative divider value keeps the current padding, while the user insets are taken as
        // given. The new insets are written, then the child bounds are recomputed from them right
        // away, and only then are the radii applied for the type.
        mDividerPaddingStart = dividerStart < 0 ? mDividerPaddingStart : dividerStart;
        mDividerPaddingEnd = dividerEnd < 0 ? mDividerPaddingEnd : dividerEnd;
        mInsetStartOffsetByUser = insetStart;
        mInsetEndOffsetByUser = insetEnd;
        setLayerInset();
        updateBounds();
        setCornerRadiusByCardType(cardType);
    }

    private void setLayerInset() {
        int index = mBackground.findIndexByLayerId(R.id.card_background);
        // Layout direction comes from the default locale so that start and end insets resolve to
        // the correct sides.
        mBackground.setLayoutDirection(
                TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
        if (index >= 0) {
            // Inset is padding + safe inset + user offset. For example, card padding 12, safe
            // inset 40 and user offset 0 give a start inset of 52.
            mBackground.setLayerInsetStart(index, mCardPaddingStart + mSafeInsetStartOffset
                    + mInsetStartOffsetByUser);
            mBackground.setLayerInsetEnd(index,
                    mCardPaddingEnd + mSafeInsetEndOffset + mInsetEndOffsetByUser);
        }
        index = mBackground.findIndexByLayerId(R.id.card_divider);
        if (index >= 0) {
            mBackground.setLayerInsetStart(index, mDividerPaddingStart + mSafeInsetStartOffset +
                    mInsetStartOffsetByUser);
            mBackground.setLayerInsetEnd(index, mDividerPaddingEnd + mSafeInsetEndOffset
                    + mInsetEndOffsetByUser);
        }
    }

    private void updateBounds() {
        if (mBackground == null) {
            return;
        }
        // Only left and right are recomputed; each child keeps its own top and bottom.
        Rect bounds = mBackground.getBounds();
        int index = mBackground.findIndexByLayerId(R.id.card_background);
        if (index >= 0 && mCardBackground != null) {
            Rect currentBounds = mCardBackground.getBounds();
            // In LTR the start inset is on the left. With bounds 0..1080, start 52 and end 12, the
            // result is 52..1068; in RTL the sides swap and give 12..1028.
            if (mBackground.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                mCardBackground.setBounds(bounds.left + mBackground.getLayerInsetStart(index),
                        currentBounds.top,
                        bounds.right - mBackground.getLayerInsetEnd(index),
                        currentBounds.bottom);
            } else {
                mCardBackground.setBounds(bounds.left + mBackground.getLayerInsetEnd(index),
                        currentBounds.top,
                        bounds.right - mBackground.getLayerInsetStart(index),
                        currentBounds.bottom);
            }
        }
        index = mBackground.findIndexByLayerId(R.id.card_divider);
        if (index >= 0 && mDivider != null) {
            Rect currentBounds = mDivider.getBounds();
            if (mBackground.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR) {
                mDivider.setBounds(bounds.left + mBackground.getLayerInsetStart(index),
                        currentBounds.top,
                        bounds.right - mBackground.getLayerInsetEnd(index),
                        currentBounds.bottom);
            } else {
                mDivider.setBounds(bounds.left + mBackground.getLayerInsetEnd(index),
                        currentBounds.top,
                        bounds.right - mBackground.getLayerInsetStart(index),
                        currentBounds.bottom);
            }
        }
    }

    /**
     * set divider color
     *
     * @param color color
     */
    public void setDividerColor(int color) {
        // The divider is mutated before recoloring, so the color does not reach other drawables
        // that share its constant state.
        if (mDivider == null || !(mDivider instanceof GradientDrawable)) {
            return;
        }
        ((GradientDrawable) mDivider.mutate()).setColor(color);
    }

    private void updateDividerVisible() {
        // Shows the divider for one clipped frame and clears the request; without a request it
        // hides the divider. It is called only from the fixed-height clipped draw.
        if (mIsDividerVisible) {
            mDivider.setAlpha(DIVIDER_MAX_ALPHA);
            mIsDividerVisible = false;
        } else {
            mDivider.setAlpha(DIVIDER_MIN_ALPHA);
        }
    }

    /**
     * clip inseparable card corner for specified height
     *
     * @param cornerHeight corner height
     * @param isHeightFixed is inseparable card height fixed
     * @param isDividerVisible is divider visible
     */
    public void clipRoundRect(int cornerHeight, boolean isHeightFixed, boolean isDividerVisible) {
        // Stores the clip request and invalidates; the clip is applied during the draw this
        // triggers, and the flags are then cleared.
        mIsClipRoundRect = true;
        mCornerHeight = cornerHeight;
        mIsHeightFixed = isHeightFixed;
        mIsDividerVisible = isDividerVisible;
        invalidateSelf();
    }

    /**
     * get user setting inset start offset
     *
     * @return user setting inset start offset
     */
    public int getInsetStartOffsetByUser() {
        return mInsetStartOffsetByUser;
    }

    /**
     * get user setting inset end offset
     *
     * @return user setting inset end offset
     */
    public int getInsetEndOffsetByUser() {
        return mInsetEndOffsetByUser;
    }

    @Override
    public void getOutline(Outline outline) {
        // The outline follows the inset, rounded card layer, so shadows match the visible card
        // instead of the full bounds.
        if (mCardBackground != null) {
            mCardBackground.getOutline(outline);
        } else {
            super.getOutline(outline);
        }
    }

    /**
     * get divider paddingStart
     *
     * @return divider paddingStart
     */
    public int getDividerPaddingStart() {
        return mDividerPaddingStart;
    }

    /**
     * get divider paddingEnd
     *
     * @return divider paddingEnd
     */
    public int getDividerPaddingEnd() {
        return mDividerPaddingEnd;
    }

    /**
     * set card safe inset start and end offset
     *
     * @param start start
     * @param end end
     */
    @Override
    public void applySafeInsetOffset(int start, int end) {
        // Replaces both safe offsets, then rewrites the insets, relays out the child bounds and
        // redraws immediately.
        HnLogger.info(TAG, "StartOffset = " + start + " EndOffset = " + end);
        mSafeInsetStartOffset = start;
        mSafeInsetEndOffset = end;
        setLayerInset();
        updateBounds();
        invalidateSelf();
    }

    /**
     * Only stores the value; it takes effect at the next setLayerInset, as called from
     * setCardBackground or applySafeInsetOffset.
     */
    public void setSafeInsetStartOffset(int start) {
        mSafeInsetStartOffset = start;
    }

    public void setSafeInsetEndOffset(int end) {
        mSafeInsetEndOffset = end;
    }

    public boolean isNeedPostCacheToAware() {
        return false;
    }

    public ObjectAnimator getReleaseCornerAnim(int cardType) {
        // Animates from a copy of the current radii to the target for the type. The copy keeps the
        // start values fixed while setCornerRadii overwrites mRadiusArray each frame. The stored
        // card type is not changed.
        return ObjectAnimator.ofMultiFloat(this, "cornerRadii",
                new float[][]{mRadiusArray.clone(), createTargetRadii(cardType)});
    }

    public ObjectAnimator getSelectCornerAnim(int cardType) {
        // Same animation as getReleaseCornerAnim: from a copy of the current radii to the target
        // radii for cardType.
        return ObjectAnimator.ofMultiFloat(this, "cornerRadii",
                new float[][]{mRadiusArray.clone(), createTargetRadii(cardType)});
    }
}
