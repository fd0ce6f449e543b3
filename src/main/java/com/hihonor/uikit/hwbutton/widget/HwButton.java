/*
 * Implements a button that draws optional gradient and state layers, a highlight stroke and
 * translucent blur styling, and can show a loading indicator beside its text. In the waiting
 * state, onLayout records the button size and calls createProgressbar. That method places a
 * progress bar in the parent's overlay, using getIconStartLoc and getButtonContentWidth for its
 * position. onDraw paints the visual effect and the state-colored shape first, then the highlight
 * stroke, then the text. When the curvature path is enabled, onDraw builds mPath and sets
 * mIsUseG2Path, and enableHighlightStroke reuses that path in the same frame. setBlurLevel,
 * setEnabled and setViewBlurEnableForTranslucent all recompute the blur grade, the base-layer mask
 * color and the text color from mBlurLevel, dark mode and the enabled state.
 */
package com.hihonor.uikit.hwbutton.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.hihonor.uikit.hnblurswitch.widget.DynamicBlurAdapter;
import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hnblurswitch.widget.IBlurView;
import com.hihonor.uikit.hncurvatureround.widget.HnCurvatureRoundUtils;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hntransmode.TransEngineAdapter;
import com.hihonor.uikit.hntransmode.widgets.ILightStrokeWrapper;
import com.hihonor.uikit.hwbutton.R;
import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;
import com.hihonor.uikit.hwcommon.utils.HwVibrateUtil;
import com.hihonor.uikit.hwcommon.utils.HwWidgetUtils;
import com.hihonor.uikit.hwprogressbar.graphics.drawable.HwLoadingDrawableImpl;
import com.hihonor.uikit.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.dorbebex.vieweffect.hnvisualeffect.EffectBuilder;
import com.dorbebex.vieweffect.hnvisualeffect.VisualEffect;

import java.util.Locale;

/**
 * Button widget with a waiting-state progress indicator, gradient effects and translucent blur support.
 * <p>
 * HwButton使用HwProgressBar进行等待动画。
 */
@RemoteViews.RemoteView
public class HwButton extends HwTextView implements ILightStrokeWrapper, IBlurView {
    /**
     * Window manager used to get the display height.
     */
    private WindowManager mWindowManager;

    /**
     * Waiting icon size in dp
     */
    private  int mIconSize = 24;

    /**
     * The width and height of the original button in the waiting state.
     */
    private int mOriBtnWidth;
    /**
     * Width and height captured in onLayout while waiting; getIconStartLoc compares the required
     * content width and the current width against mOriBtnWidth to decide between centering and
     * padding alignment.
     */
    private int mOriBtnHeight;

    /**
     * Spacing in dp between the waiting icon and the prompt text.
     */
    private int mWaitingDrawablePadding = 8;

    /**
     * The width of the original button left and right
     */
    private int mOriPaddingStart;
    /**
     * Added around the content width in createProgressbar, and used as the edge offset in
     * getIconStartLoc when the content does not fit.
     */
    private int mOriPaddingEnd;

    /**
     * Waiting mode title text color
     */
    private int mWaitTextColor;

    /**
     * loading icon color
     */
    private int mWaitIconColor;

    /**
     * Prompt text shown in the waiting state
     */
    private String mWaitingPrompt;

    /**
     * Button color list state
     */
    private ColorStateList mColorStateList = null;

    /**
     * Hardware vibration effects
     */
    private int mVibrationType = 13;

    /**
     * Focused path color
     */
    private int mFocusPathColor;

    /**
     * Whether the button is in the waiting state
     */
    private boolean mIsWaitingStatus;

    /**
     * Whether hardware vibration is required
     */
    private boolean mIsVibrationEnabled;

    /**
     * Read from hnEffectType; getEffectType maps 1 to effect 3 and every other value to 7, and
     * only 0 also passes the light colors to the effect builder.
     */
    private int mEffectType;

    /**
     * Refreshed at the start of every onMeasure so the large-button minimum height follows the
     * current window height.
     */
    private int mScreenHeight;

    /**
     * Progress bar shown in the waiting state
     */
    private HwProgressBar mProgressbar;

    /**
     * Reused hit rect so createProgressbar does not allocate on each layout.
     */
    private Rect mRect = new Rect();

    // Click to bring out the parameters required for light effects
    private VisualEffect mVisualEffect;
    /**
     * Drawn instead of mVisualEffect whenever the button is disabled.
     */
    private VisualEffect mDisabledVisualEffect;
    /**
     * Two entries from hnLightColorA and hnLightColorB, each falling back to a color resource.
     */
    private int[] mLightColors;
    /**
     * Start and end colors shared by both the enabled and disabled effects.
     */
    private int[] mGradientColors;

    /**
     * Stroke bounds inset by half the stroke width on each side; mRectSelf holds the full view
     * bounds.
     */
    private RectF mHighlightRect;
    private Rect mRectSelf;

    /**
     * State overlay: the color list gives a per-state color painted over the effect in the rect,
     * whose left and top stay 0.
     */
    private ColorStateList mGradientColorStateList;
    private Paint mGradientStatePaint;
    private RectF mGradientStateRect;

    /**
     * The gradient objects exist only when this is true, so onDraw and onAttachedToWindow check it
     * before using them.
     */
    private boolean mIsGradientEnabled;

    /**
     * When the theme defines either checked color, the gradient layers and clip changes are
     * skipped even if the gradient is enabled.
     */
    private boolean mIsColorInTheme;

    /**
     * Reused each frame to read the background's outline rect and corner radius.
     */
    private Outline mBgOutline;
    private Rect mBgRect;

    // Draws the highlight stroke
    private TransEngineAdapter mTransEngineAdapter;

    /**
     * Halved before use, so the stroke's center line sits half a stroke inside the view edge.
     */
    private int mStrokeWidthPx;

    // Style resource from the attribute set
    private int mStyleRes;

    // Support default textSize in adaptation scenarios
    private float mDefaultTextSize;

    /**
     * Value 2 marks a large button whose measured height is raised to a minimum on tall windows; 1
     * when the attribute is absent.
     */
    private int mStyleType;

    /**
     * While false, setViewBlurEnableForTranslucent replaces the text color with the blur color
     * list on every call.
     */
    private boolean mIsCustomizeBlurTextColor = false;

    private int mButtonTextColor = -1;

    /**
     * Reset to false at the start of each onDraw and set only when the curvature path was built in
     * that frame.
     */
    private boolean mIsUseG2Path = false;

    /**
     * 构造器
     *
     * @param context context
     * @param attrs attrs
     */
    public HwButton(Context context, AttributeSet attrs) {
        // Falls back to the hwButtonStyle theme attribute as the default style.
        this(context, attrs, R.attr.hwButtonStyle);
    }

    /**
     * Constructor with a default style attribute.
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped before reaching super so the button theme applies during the
        // parent's construction; initAttrEx then reads attributes from that same wrapped context.
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
        initAttrEx(super.getContext(), attrs, defStyleAttr);
    }

    /**
     * Sharp lightEffect
     *
     * @param canvas canvas
     */
    private void enableHighlightStroke(Canvas canvas) {
        // Without an adapter no stroke is drawn.
        if (mTransEngineAdapter == null) {
            return;
        }
        Path path;
        // Reuses the curvature path onDraw just built so the stroke follows the same shape as the
        // state layer.
        if (mIsUseG2Path) {
            path = mPath;
        } else {
            // The corner radius comes from the background's outline, so the stroke matches the
            // background's rounding.
            Outline btnOutline = new Outline();
            Rect mOutlineRect = new Rect();
            getBackground().getOutline(btnOutline);
            btnOutline.getRect(mOutlineRect);
            float radius = btnOutline.getRadius();
            mTransPath.reset();
            // Integer halving: width 100, height 40, stroke 4 px gives the rect (2, 2, 98, 38); a
            // 3 px stroke insets by 1.
            changeHighlightRect(getWidth(), getHeight(), mStrokeWidthPx / 2);
            mTransPath.addRoundRect(mHighlightRect, radius, radius, Path.Direction.CW);
            path = mTransPath;
        }
        mTransEngineAdapter.drawHighLightStroke(canvas, path, mRectSelf);
    }

    /**
     * To calculate the drawing center position
     *
     * @param width width
     * @param height height
     * @param strokeWidthPx strokeWidthPx
     */
    private void changeHighlightRect(int width, int height, int strokeWidthPx) {
        if (mHighlightRect == null) {
            mHighlightRect = new RectF();
        }
        if (mRectSelf == null) {
            mRectSelf = new Rect();
        }
        // Both rects are created lazily and overwritten on every call, so they always reflect the
        // latest size.
        mHighlightRect.set(strokeWidthPx, strokeWidthPx, width - strokeWidthPx, height - strokeWidthPx);
        mRectSelf.set(0, 0, width, height);
    }

    /**
     * Create a progress bar component
     */
    private void createProgressbar() {
        // Does nothing outside the waiting state, so layout passes are cheap when no indicator is
        // shown.
        if (!mIsWaitingStatus) {
            return;
        }
        if (mProgressbar == null) {
            // An existing instance is kept and only repositioned; removeProgressbar clears it so
            // the next call instantiates again.
            mProgressbar = HwProgressBar.instantiate(getContext());
        }
        if (mProgressbar == null) {
            HnLogger.error("HwButton", "createProgressbar: HwProgressBar instantiate null!");
            return;
        }

        // Measures the icon plus the optional gap and text, then adds the recorded start and end
        // padding to decide whether the content fits.
        int progressSize = getIconSize();
        mProgressbar.measure(getWidth(), getHeight());
        int inputWordSize = getButtonContentWidth(mWaitingPrompt);
        int widthRequired = mOriPaddingStart + inputWordSize + mOriPaddingEnd;
        getHitRect(mRect);

        int top;

        // Horizontal start relative to the button; in RTL it is a negative offset from the right
        // edge.
        int leftPadding = getIconStartLoc(widthRequired, inputWordSize);

        // ordinate
        top = mRect.height() / 2 - progressSize / 2;

        // Vertically centered: a 48 px hit rect and a 24 px icon give top 12 and bottom 36.
        int right = leftPadding + progressSize;
        int bottom = mRect.height() / 2 + progressSize / 2;
        mProgressbar.layout(leftPadding, top, right, bottom);

        // The bar goes into the parent's overlay rather than becoming a child, so its coordinates
        // must be shifted by the button's position within the parent.
        ViewGroup parent = (ViewGroup) (this.getParent() instanceof ViewGroup ? this.getParent() : null);
        if (parent == null) {
            HnLogger.warning("HwButton", "HwButton::create progressbar fail");
            return;
        }

        // The difference between the button's and parent's screen locations is the button's offset
        // inside the parent.
        int[] locServ = new int[2];
        int[] locInWindow = new int[2];
        this.getLocationOnScreen(locServ);
        parent.getLocationOnScreen(locInWindow);
        int btnToRightParent = locServ[0] - locInWindow[0];
        int progressbarDx = mRect.width();
        // In RTL the start offset is measured from the right edge, so the button width is added: a
        // button at x=100 with width 200, centered content 120 wide and a 24 px icon gives -64 +
        // 300 = 236.
        if (this.getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            btnToRightParent += progressbarDx;
        }
        int btnToTopParent = locServ[1] - locInWindow[1];
        mProgressbar.offsetLeftAndRight(btnToRightParent);
        mProgressbar.offsetTopAndBottom(btnToTopParent);
        // The waiting icon color is applied only when the indicator drawable is the loading
        // implementation.
        Drawable drawab = mProgressbar.getIndeterminateDrawable();
        if (drawab instanceof HwLoadingDrawableImpl) {
            ((HwLoadingDrawableImpl) drawab).setColor(mWaitIconColor);
        }
        parent.getOverlay().add(mProgressbar);
    }

    /**
     * Lazily picks a default grade when none was set: 107 in night mode, otherwise 103, the same
     * values as blur level 4.
     */
    private void setBlurGradeDefault() {
        if (mBlurGrade == -1) {
            int currentMode = getContext().getResources().getConfiguration().uiMode;
            mBlurGrade = ((currentMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES)
                    ? 107
                    : 103;
        }
    }

    /**
     * wrap context
     *
     * @param context context
     * @param defStyleAttr defStyleAttr
     * @return context
     */
    private static Context wrapContext(Context context, int defStyleAttr) {
        // Applies the button theme on top of the caller's context for the given style attribute.
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HwButton);
    }

    /**
     * Remove progress bar components
     */
    private void removeProgressbar() {
        // Detaches the bar from whatever ViewGroup currently holds it and clears the field so a
        // fresh bar is created on the next waiting layout.
        if (mProgressbar != null) {
            ViewParent viewParent = mProgressbar.getParent();
            if (viewParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) viewParent;
                if (parent != null) {
                    parent.removeView(mProgressbar);
                }
            }
            // Release the progress bar
            mProgressbar = null;
        }
    }

    /**
     * initAttrEx
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    private void initAttrEx(Context context, AttributeSet attrs, int defStyleAttr) {
        // Extracts the defined attributes from the set and saves them in typedArray
        TypedArray attributes =
                context.obtainStyledAttributes(attrs, R.styleable.HwButton, defStyleAttr, 0);

        // Get WaitTextColor from typedAttributes
        mWaitTextColor = attributes.getColor(R.styleable.HwButton_hwButtonWaitTextColor, 0);
        // Ge WaitIconColor from typedAttributes
        mWaitIconColor = attributes.getColor(R.styleable.HwButton_hwButtonWaitIconColor, 0);
        // Get FocusPathColor from typedAttributes
        mFocusPathColor = attributes.getColor(R.styleable.HwButton_hwFocusedPathColor, 0);
        // To get IsVibrationEnabled from typedAttributes
        mIsVibrationEnabled = attributes.getBoolean(R.styleable.HwButton_hwIsVibrationEnabled, false);
        // get isGradientEnabled
        mIsGradientEnabled = attributes.getBoolean(R.styleable.HwButton_hnEnableGradient, false);
        // Gradient-related attributes are read here, but the effect objects are built only if
        // hnEnableGradient is true.
        mEffectType = attributes.getInt(R.styleable.HwButton_hnEffectType, 0);
        mLightColors = new int[] {
                attributes.getColor(R.styleable.HwButton_hnLightColorA, getResources().getColor(R.color.hwbutton_light_color_A)),
                attributes.getColor(R.styleable.HwButton_hnLightColorB, getResources().getColor(R.color.hwbutton_light_color_B)),
        };
        mGradientColors = new int[] {
                attributes.getColor(R.styleable.HwButton_hnGradientStartColor, getResources().getColor(R.color.hwbutton_gradient_start_color)),
                attributes.getColor(R.styleable.HwButton_hnGradientEndColor, getResources().getColor(R.color.hwbutton_gradient_end_color)),
        };

        // Captures the initial text size as the reference size for scaling measured text width in
        // getButtonContentWidth.
        mDefaultTextSize = getTextSize();
        mStyleType = attributes.getInt(R.styleable.HwButton_hnButtonStyleType, 1);
        // Defaults to level 4, the thinnest mask, which also keeps its own grade when the button
        // is disabled.
        mBlurLevel = attributes.getInt(R.styleable.HwButton_hnBlurLevel, 4);
        mIsTranslucentStyles = attributes.getBoolean(R.styleable.HwButton_hnIsTranslucentStyles, false);
        // Released at the end of evaluation.
        attributes.recycle();
        // The style resource is read only when an attribute set was supplied; otherwise it stays
        // 0.
        if (attrs != null) {
            mStyleRes = attrs.getStyleAttribute();
        }
        mIsColorInTheme = isColorInThemes();
        if (mIsGradientEnabled) {
            initGradientParams();
        }
        // Obtained before getDisplayHeight so the height comes from the current window metrics
        // rather than the display metrics.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mScreenHeight = getDisplayHeight(getContext());
        // Applies the translucent styling once at construction; mDynamicBlurAdapter is still null
        // here, so that call skips the adapter.
        setBlurLevel(mBlurLevel);
        mDynamicBlurAdapter = new DynamicBlurAdapter(this, getContext());
    }

    /**
     * Init params for gradient.
     */
    private void initGradientParams() {
        // Allocates every object onDraw needs for the gradient path, so this must run before any
        // gradient drawing.
        mGradientColorStateList = getResources().getColorStateList(R.color.hwbutton_selector_gradient_state_color);
        mGradientStatePaint = new Paint();
        mGradientStateRect = new RectF();
        mBgOutline = new Outline();
        mBgRect = new Rect();
        // The shape starts with eight zero radii; onDraw sets the real radius from the background
        // outline each frame.
        EffectBuilder builder = new EffectBuilder()
                .effect(getEffectType())
                .shape(new RoundRectShape(new float[8], null, null))
                .gradientColors(mGradientColors)
                .shadowColor(getResources().getColor(R.color.hwbutton_shadow_color))
                .resources(getResources());
        // Light colors are added only for effect type 0.
        if (mEffectType == 0) {
            builder.lightColors(mLightColors);
        }
        // The disabled effect uses fixed effect id 2, the same gradient colors and no shadow
        // color.
        EffectBuilder disabledBuilder = new EffectBuilder()
                .effect(2)
                .shape(new RoundRectShape(new float[8], null, null))
                .gradientColors(mGradientColors)
                .resources(getResources());

        mVisualEffect = builder.build();
        mDisabledVisualEffect = disabledBuilder.build();
    }

    /**
     * Whether the theme defines the inverse foreground color or the accent color.
     *
     * @return true if either color is defined by the theme
     */
    private boolean isColorInThemes() {
        // Reflective static call; a result that is not a Boolean from either call makes the method
        // return false.
        Object fgBoolObj = HwReflectUtil.callMethod(
                null,
                "isColorInThemes",
                new Class[] {Resources.class, int.class},
                new Object[] {getResources(), R.color.magic_color_fg_inverse},
                "com.hihonor.android.content.res.ResourcesEx");
        Object accentBoolObj = HwReflectUtil.callMethod(
                null,
                "isColorInThemes",
                new Class[] {Resources.class, int.class},
                new Object[] {getResources(), R.color.magic_accent},
                "com.hihonor.android.content.res.ResourcesEx");
        if (!(fgBoolObj instanceof Boolean) || !(accentBoolObj instanceof Boolean)) {
            return false;
        }
        boolean isFgInThemes = (boolean) fgBoolObj;
        boolean isAccentInThemes = (boolean) accentBoolObj;
        return isFgInThemes || isAccentInThemes;
    }

    @Override
    public int getBlurGrade(Context context) {
        // Ensures a grade exists before callers read it.
        setBlurGradeDefault();
        return mBlurGrade;
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reported to accessibility services as a standard button.
        return Button.class.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Every layout in the waiting state records the new size and repositions the indicator, so
        // size changes move it too.
        super.onLayout(changed, left, top, right, bottom);
        if (mIsWaitingStatus) {
            mOriBtnWidth = getWidth();
            mOriBtnHeight = getHeight();
            createProgressbar();
        }
    }

    /**
     * measure rectangle
     *
     * @param widthMeasureSpec width mode and size info.
     * @param heightMeasureSpec height mode and size info.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Refreshed before measuring so the threshold check below uses the current window height.
        mScreenHeight = getDisplayHeight(getContext());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With large style on windows at least 480 dp tall, a shorter result is re-measured with
        // an exact spec at the minimum height dimension.
        if (mStyleType == 2 && mScreenHeight >= dipToPixel(480)) {
            int height = getMeasuredHeight();
            int minHeight = getResources().getDimensionPixelSize(R.dimen.hwbutton_large_button_resize_height);
            if (height < minHeight) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * Returns 0 for a null context; prefers the window manager's current window bounds and falls
     * back to the display metrics.
     */
    private int getDisplayHeight(Context context) {
        if (context == null) {
            return 0;
        }
        if (mWindowManager != null) {
            return mWindowManager.getCurrentWindowMetrics().getBounds().height();
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * draw
     *
     * @param canvas draw canvas.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Reset so the highlight stroke falls back to its outline-based path unless this frame
        // builds the curvature path.
        mIsUseG2Path = false;
        if (mIsGradientEnabled && !mIsColorInTheme) {
            // The radius is read every frame, so corner changes on the background carry into the
            // effect and the state layer.
            getBackground().getOutline(mBgOutline);
            mBgOutline.getRect(mBgRect);
            float radius = mBgOutline.getRadius();
            // 实时更新圆角
            if (mVisualEffect != null && mDisabledVisualEffect != null) {
                mVisualEffect.setRadius(radius);
                mDisabledVisualEffect.setRadius(radius);
                // The disabled effect is drawn for disabled buttons, the normal effect otherwise,
                // each resized to the current view size.
                if (!isEnabled()) {
                    mDisabledVisualEffect.resize(getWidth(), getHeight());
                    mDisabledVisualEffect.draw(canvas);
                } else {
                    mVisualEffect.resize(getWidth(), getHeight());
                    mVisualEffect.draw(canvas);
                }
            }
            // Only right and bottom are updated; left and top stay at 0 from construction.
            mGradientStateRect.right = getWidth();
            mGradientStateRect.bottom = getHeight();
            // States without a listed color paint transparent.
            int stateColor = mGradientColorStateList.getColorForState(getDrawableState(), Color.TRANSPARENT);
            mGradientStatePaint.setColor(stateColor);
            // With the curvature feature on, the state layer is drawn as a curvature path into
            // mPath, which enableHighlightStroke then reuses.
            if (HnCurvatureRoundUtils.isKitG2Enable(getContext())) {
                mIsUseG2Path = true;
                HnCurvatureRoundUtils.getRoundPathWithType(getContext(), mPath, 1,
                        mGradientStateRect, radius);
                canvas.drawPath(mPath, mGradientStatePaint);
            } else {
                canvas.drawRoundRect(mGradientStateRect, radius, radius, mGradientStatePaint);
            }
        }
        // Order matters: effect and state layer first, the stroke over them, and the text drawn
        // last by super so it stays on top.
        enableHighlightStroke(canvas);
        super.onDraw(canvas);
    }

    private int getEffectType() {
        // Type 1 maps to effect 3; 0 or any other value maps to 7.
        return mEffectType != 1 ? 7 : 3;
    }

    /**
     * onTouchEvent
     *
     * @param event onTouchEvent method.
     * @return onTouchEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // Vibrates only on press down and only when enabled, clickable, haptic feedback is on and
        // the attribute enabled it; the event always continues to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isEnabled() && isClickable() && isHapticFeedbackEnabled() && mIsVibrationEnabled) {
                HwVibrateUtil.vibratorEx(this, mVibrationType, 0);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * set Text
     *
     * @param text The chat sequence.
     * @param type The type of the buffer.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // A text change alters the content width that positions the waiting icon, so layout is
        // requested again.
        super.setText(text, type);
        requestLayout();
        invalidate();
    }

    /**
     * Set the font size.
     *
     * @param unit The TypeValue unit.
     * @param size button size.
     */
    @Override
    public void setTextSize(int unit, float size) {
        // The reference size is updated only without auto-sizing, so auto-size changes never
        // become the reference; for example unit px with size 32 stores 32.
        if (getAutoSizeTextType() == AUTO_SIZE_TEXT_TYPE_NONE) {
            mDefaultTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        }
        super.setTextSize(unit, size);
    }

    /**
     * setEnabled
     *
     * @param enabled enabled or not.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Reapplies translucent styling because the disabled state changes the mask level and the
        // text color state.
        super.setEnabled(enabled);
        setViewBlurEnableForTranslucent(mIsViewBlurEnable);
    }

    /**
     * Setting up button blur level
     *
     * @param level The blur level.
     */
    public void setBlurLevel(int level) {
        // Storing the level alone has no visible effect; the reapply recomputes grade and mask
        // color.
        mBlurLevel = level;
        setViewBlurEnableForTranslucent(mIsViewBlurEnable);
    }

    /**
     * Setting up button blur view
     *
     * @param isOn mIsViewBlurEnable
     */
    public void setViewBlurEnableForTranslucent(boolean isOn) {
        // No-op for non-translucent styles, including leaving mIsViewBlurEnable unchanged.
        if (!mIsTranslucentStyles) {
            return;
        }
        mIsViewBlurEnable = isOn;
        boolean isDarkMode = HwWidgetUtils.isDarkMode(getContext());
        int mNoColor = 0;
        ColorStateList buttonDefaultColor = getContext().getResources()
                .getColorStateList(R.color.hwbutton_selector_text_magic_blur);
        int blurMaskLevel = mBlurLevel;
        // A disabled button uses level 3 unless the level is 4; for example level 1 disabled
        // resolves to grades 106 or 102.
        if (blurMaskLevel != 4 && !isEnabled()) {
            blurMaskLevel = 3;
        }
        // Levels 1 to 3 select grades 100 to 102 in light mode and 104 to 106 in dark mode; any
        // other level takes the 103 or 107 default and the translucent text colors.
        switch (blurMaskLevel) {
            case 1:
                mBlurGrade = isDarkMode ? 104 : 100;
                mNoColor = getResources().getColor(R.color.magic_button_translucent_no_blur_extra_thick);
                break;
            case 2:
                mBlurGrade = isDarkMode ? 105 : 101;
                mNoColor = getResources().getColor(R.color.magic_button_translucent_no_blur_thick);
                break;
            case 3:
                mBlurGrade = isDarkMode ? 106 : 102;
                mNoColor = getResources().getColor(R.color.magic_button_translucent_no_blur);
                break;
            default:
                mBlurGrade = isDarkMode ? 107 : 103;
                mNoColor = getResources().getColor(R.color.magic_button_translucent_no_blur_thin);
                buttonDefaultColor = getContext().getResources()
                        .getColorStateList(R.color.hwbutton_selector_text_magic_blur_translucent);
                break;
        }
        // Set the mask color
        Drawable background = getBackground();
        // Only the base_layer of a layered background is tinted: the filter is cleared when view
        // blur and device blur are both on, otherwise the no-blur color is painted over it.
        if (background instanceof LayerDrawable) {
            Drawable baseLayerDrawable = ((LayerDrawable) background).findDrawableByLayerId(R.id.base_layer);
            if (baseLayerDrawable != null) {
                baseLayerDrawable.setColorFilter(
                        (mIsViewBlurEnable && HnBlurSwitch.isDeviceBlurAbilityOn(getContext()))
                                ? null : new PorterDuffColorFilter(mNoColor, PorterDuff.Mode.DST_ATOP));
            }
        }

        HnLogger.info("HwButton", "Current blur grade is ：" + mBlurGrade);
        // Custom text colors survive only when this flag is set; otherwise each call resets the
        // text color to the chosen blur list.
        if (!mIsCustomizeBlurTextColor) {
            setTextColor(buttonDefaultColor);
        }

        // Null during the first call from the constructor, so the adapter is only updated on later
        // calls.
        if (mDynamicBlurAdapter != null) {
            mDynamicBlurAdapter.setViewBlurEnable(mIsViewBlurEnable);
        }
    }

    /**
     * 24 dp converted to pixels with the system display metrics.
     */
    protected int getIconSize() {
        return dipToPixel(mIconSize);
    }

    /**
     * Centers the content when both the required width and the current width fit the recorded
     * width, else aligns to the padding; LTR width 200 and content 120 gives 40.
     */
    protected int getIconStartLoc(int widthRequired, int inputWordSize) {
        int leftPadding = 0;
        int targetWidth = getWidth();
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            if (widthRequired <= mOriBtnWidth && targetWidth <= mOriBtnWidth) {
                leftPadding -= (targetWidth / 2 - inputWordSize / 2);
            } else {
                leftPadding -= mOriPaddingEnd;
            }
            leftPadding -= getIconSize();
        } else {
            if (widthRequired <= mOriBtnWidth && targetWidth <= mOriBtnWidth) {
                leftPadding = targetWidth / 2 - inputWordSize / 2;
            } else {
                leftPadding = mOriPaddingStart;
            }
        }
        return leftPadding;
    }

    /**
     * Uses the system display metrics rather than the view's own resources, and truncates the
     * result.
     */
    protected static int dipToPixel(int dip) {
        float dp = dip;
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * The waiting prompt only decides whether text is counted; the width is measured from the
     * button's current text, upper-cased when all caps is on.
     */
    private int getButtonContentWidth(String waitingPrompt) {
        int buttontextWidth = 0;
        if (waitingPrompt != null) {
            String text = getText().toString();
            String buttonText = isAllCaps() ? text.toUpperCase(Locale.ENGLISH) : text;
            buttontextWidth = (int) getPaint().measureText(buttonText);
            // A zero text size or zero reference size skips scaling and logs a warning, keeping
            // the raw width.
            if (getTextSize() == 0 || mDefaultTextSize == 0) {
                HnLogger.warning("HwButton", "getButtonContentWidth: wrong para!");
            } else {
                // Scales the width back to the reference size: 90 px measured at size 30 with
                // reference 45 gives 135.
                buttontextWidth = (int) (buttontextWidth / getTextSize() * mDefaultTextSize);
            }
        }
        int buttonContentWidth;
        // Icon, gap and text: 48 + 16 + 135 = 199 px; with no text only the icon width is used.
        if (buttontextWidth != 0) {
            buttonContentWidth = getIconSize() + getWaitingDrawablePadding() + buttontextWidth;
        } else {
            buttonContentWidth = getIconSize();
        }
        return buttonContentWidth;
    }

    private int getWaitingDrawablePadding() {
        return dipToPixel(mWaitingDrawablePadding);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clipping is turned off on the direct parent so the gradient effect's shadow can draw
        // outside the button.
        if (mIsGradientEnabled && !mIsColorInTheme) {
            // Close view clipping to prevent shadow clipping.
            disableViewClipChildren(getParent());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops the indicator so the next waiting layout creates a new one.
        removeProgressbar();
    }

    @Override
    public View getBlurView() {
        return this;
    }

    @Override
    public void onBlur(HnBlurSwitch blurSwitch, boolean isViewBlur) {
        // Forwards the blur decision to the switch without changing this view's own fields.
        blurSwitch.setViewBlurEnable(isViewBlur);
    }

    /**
     * Changes only the immediate parent, not ancestors further up.
     */
    private void disableViewClipChildren(ViewParent viewParent) {
        if (viewParent == null) {
            return;
        }
        if (viewParent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) viewParent;
            viewGroup.setClipChildren(false);
            viewGroup.setClipToPadding(false);
        }
    }

    /**
     * -1 means unset; setBlurGradeDefault or setViewBlurEnableForTranslucent assign a real grade.
     */
    private int mBlurGrade = -1;
    private int mBlurLevel = 4;
    private DynamicBlurAdapter mDynamicBlurAdapter;
    private boolean mIsTranslucentStyles;
    private boolean mIsViewBlurEnable;

    /**
     * Package-visible path shared by onDraw and enableHighlightStroke within one frame.
     */
    Path mPath = new Path();
    private final Path mTransPath = new Path(); // Path used for the highlight stroke
}
