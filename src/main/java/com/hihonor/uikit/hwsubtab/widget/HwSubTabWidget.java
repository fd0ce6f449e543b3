package com.hihonor.uikit.hwsubtab.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.LayoutDirection;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hihonor.uikit.hnblurswitch.widget.HnBlurSwitch;
import com.hihonor.uikit.hnblurswitch.widget.HnContrastEnhanceInterface;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwcommon.utils.HwVibrateUtil;
import com.hihonor.uikit.hweffect.engine.HwBlurEngine;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;
import com.hihonor.uikit.hwsubtab.R;
import com.hihonor.uikit.hwunifiedinteract.widget.HwKeyEventDetector;
import com.hihonor.uikit.hwwidgetsafeinsets.widget.HwWidgetSafeInsets;

/**
 * Sub-tab component.
 * HwSubTabWidget is a horizontal container for {@link SubTabView}.
 * Each child of the view is managed by {@link HwSubTabViewContainer.SlidingTabStrip}.
 *
 */
public class HwSubTabWidget extends LinearLayout implements HnContrastEnhanceInterface {
    /**
     * Blur grade used for the color enhance switch.
     *
     */
    private int mBlurGrade = 0x64;

    /**
     * Current subtabwidget height.
     */
    private int mSubTabWidgetHeight;

    /**
     * The current property namespace of the context.
     */
    private Context mContext;

    /**
     * SubTab item margin.
     */
    private int mSubTabItemMargin;

    /**
     * The container for all sub tabs.
     */
    protected HwSubTabViewContainer mSubTabContainer;

    /**
     * The strip of selected indicator.
     */
    private HwSubTabViewContainer.SlidingTabStrip mSubTabContentView;

    /**
     * The color of sub tab indicator.
     */
    private int mIndicatorColor;

    /**
     * The color value of the sub tab's hover state.
     */
    private int mHoverColor;

    /**
     * The color value of the sub tab's press state.
     */
    private int mPressColor;

    /**
     * The color value of press animation of the current selected point.
     */
    private int mPointAnimatorPressColor;

    /**
     * The corner of sub tab hover.
     */
    private int mHoverCorner;

    /**
     * The text color of sub tab item.
     */
    private ColorStateList mSubTabItemTextColors;

    /**
     * The text size of sub tab item.
     */
    private int mSubTabItemTextSize;

    /**
     * The text size of subtabwidget current selected point.
     */
    private int mItemActivatedTextSize;

    /**
     * The focus path color.
     */
    private int mFocusPathColor = 0;

    /**
     * SubTab item left and right padding.
     */
    private int mSubTabItemPadding;

    /**
     * SubTab item start padding.
     */
    private int mSubTabItemPaddingStart;

    /**
     * SubTab item end padding.
     */
    private int mSubTabItemPaddingEnd;

    /**
     * SubTab item min width.
     */
    private int mSubTabItemMinWidth;

    /**
     * SubTabWidget can click or not.
     */
    private boolean mIsClickable = true;

    /**
     * The image resource for SubTabWidget function view.
     */
    private int mSubTabFunctionViewBg;

    /**
     * An {@link ImageView} for sub tab function view.
     */
    protected ImageView mFunctionView;

    /**
     * The instance of HwBlurEngine.
     */
    private HwBlurEngine mBlurEngine = HwBlurEngine.getInstance();

    /**
     * Blur enable flag.
     */
    private boolean mIsBlurEnable = false;

    /**
     * Whether the configuration has changed.
     */
    private boolean mIsConfigChange = false;

    /**
     * Item switch completed or not.
     */
    private boolean mIsItemSwitchCompleted = false;

    /**
     * Whether to enable font color enhancement.
     */
    private boolean mIsDoChildColorEnhance = false;

    /**
     * Whether to enable immersive status bar style.
     */
    private boolean mIsImmersive = false;

    /**
     * The overlay's color of the background blur.
     */
    private int mBlurOverlayColor = Color.BLACK;

    /**
     * The type of the background blur.
     */
    private int mBlurTypeValue = 4;

    /**
     * bold font flag
     */
    private static final int SUBTABWIDGET_APPEARANCE_BOLD = 1;

    /**
     * Text Appearance of SubTabWidget.
     */
    private int mAppearance = 0;

    private static final String TAG = "HwSubTabWidget";

    private static final int INDICATOR_ANIMATION_DURATION = 200;

    /**
     * Position of the selected tab, -1 before one is selected.
     */
    private int mSelectedPosition = -1;

    private HwKeyEventDetector mHwKeyEventDetector = null;

    /**
     * Normal font
     */
    private Typeface mRegular;

    /**
     * Medium font.
     */
    private Typeface mMedium;

    /**
     * ArgbEvaluator
     */
    private ArgbEvaluator mArgbEvaluator;

    /**
     * The bottom padding of the text
     */
    private int mSubTabTextPaddingBottom;

    /**
     * The bottom margin of the icon.
     */
    private int mSubTabIconMarginBottom;

    /**
     * Whether the view pager is scrolling.
     */
    private boolean mIsViewPageScroll = false;

    /**
     * Is the animation finished or not.
     */
    private boolean mIsAnimationEnd = true;

    /**
     * Vibration feedback parameter default flag.
     */
    private boolean mIsVibrationEnabled;

    /**
     * Vibration feedback parameter value
     */
    private int mVibrationType = 20;

    private boolean mIsViewBlurEnable = false;

    private HnBlurSwitch mBlurSwitch;

    private HnBlurSwitch mColorEnhancedSwitch;

    /**
     * Safe insets of the display cutout.
     */
    private HwWidgetSafeInsets mSafeInsets;

    /**
     * Default HwSubTabWidget style.
     *
     * @param context the original context.
     * @param attrs attr set.
     */
    public HwSubTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwSubTabBarStyle);
    }

    /**
     * Create HwSubTabWidget with the given style attribute.
     *
     * @param context the original context.
     * @param attrs attr set.
     * @param defStyleAttr def style.
     */
    public HwSubTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped with the widget theme before the superclass reads any attributes.
        // init then uses the wrapped context from getContext().
        super(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
        init(getContext(), attrs, defStyleAttr);
    }

    /**
     * Spreads short tab rows over half the widget width. getMeasuredWidth() here is the value from
     * the previous measure pass, because onMeasure calls this before super.onMeasure; on the first
     * pass it is 0 and nothing changes.
     */
    private void adjustChildPadding() {
        int maxTabWidth = getMeasuredWidth() / 2;
        int measuredTotalWidth = mSubTabContentView.getMeasuredWidth();
        int tabItemCount = mSubTabContentView.getChildCount();
        // Runs only when the row is narrower than half the width and has at least one tab, so the
        // division below never divides by zero.
        if (measuredTotalWidth < maxTabWidth && tabItemCount > 0) {
            // Averages half the widget width over the tabs after taking out two margins per gap.
            // Example: width 1080, margin 8, 3 tabs gives (540 - 16 * 2) / 3 = 169 per tab.
            int tabWidthAvg = (maxTabWidth - (mSubTabItemMargin * 2) * (tabItemCount - 1)) / tabItemCount;
            for (int i = 0; i < tabItemCount; ++i) {
                View subTabView = mSubTabContentView.getChildAt(i);
                // Any null or too-wide child stops the whole pass before a single tab is touched,
                // so tabs are either all resized or none are.
                if (subTabView == null) {
                    return;
                }
                if (subTabView.getMeasuredWidth() > tabWidthAvg) {
                    return;
                }
            }
            for (int i = 0; i < tabItemCount; ++i) {
                View subTabView = mSubTabContentView.getChildAt(i);
                int currentWidth = subTabView.getMeasuredWidth();
                int paddingStart = subTabView.getPaddingLeft();
                if (currentWidth < tabWidthAvg) {
                    // The shortfall is split evenly to both sides. Top and bottom padding are kept.
                    int padding = paddingStart + (tabWidthAvg - currentWidth) / 2;
                    subTabView.setPadding(padding, subTabView.getPaddingTop(), padding,
                            subTabView.getPaddingBottom());
                }
                ViewGroup.LayoutParams layoutParams = subTabView.getLayoutParams();
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutParams;
                    if (i == tabItemCount - 1) {
                        // The last tab takes the remainder lost to integer division. From the
                        // example above: 540 - (16 + 169) * 2 = 170, one more than the others.
                        lp.width = maxTabWidth - (mSubTabItemMargin * 2 + tabWidthAvg) * (tabItemCount - 1);
                    } else {
                        lp.width = tabWidthAvg;
                    }
                }
            }
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HwSubTabWidget,
                defStyleAttr, R.style.Theme_Magic_HwSubTabWidget);
        mHoverColor = ta.getColor(R.styleable.HwSubTabWidget_hwSubTabHoverColor, 0x0dffffff);
        // getDimension returns pixels, and the 8.0f fallback is used as pixels as it stands, not
        // as dp.
        mHoverCorner = (int) ta.getDimension(R.styleable.HwSubTabWidget_hwSubTabHoverCorner, 8.0f);
        mPressColor = ta.getColor(R.styleable.HwSubTabWidget_hwSubTabPressedColor, 0x14000000);
        mPointAnimatorPressColor = ta.getColor(R.styleable.HwSubTabWidget_hwSubTabAnimationPressedColor, 0x14000000);
        mContext = context;

        //For cutout
        mSafeInsets = new HwWidgetSafeInsets(this);
        mSafeInsets.parseHwDisplayCutout(context, attrs);

        setOrientation(HORIZONTAL);
        // This inflates the layout and assigns mSubTabContainer and mSubTabContentView. It also
        // reads mIndicatorColor, mSubTabItemMargin and mAppearance, so it must run before the
        // lines below push those values.
        initSubTabWidget(mContext, attrs, defStyleAttr);
        // Runs after the layout is inflated; it only fills mSubTabWidgetHeight, which onMeasure
        // uses.
        readAttr(context, attrs);

        mMedium = Typeface.create("HnChinese-demibold", Typeface.NORMAL);
        mRegular = Typeface.create("sans-serif", Typeface.NORMAL);
        mSubTabContentView.setSelectedIndicatorColor(mIndicatorColor);
        mSubTabContainer.setSubTabItemMargin(mSubTabItemMargin);
        mSubTabContainer.setAppearance(mAppearance);
        mHwKeyEventDetector = createKeyEventDetector();
        mArgbEvaluator = new ArgbEvaluator();
        ta.recycle();
    }

    private void initResource(Context context,
                              TypedArray ta) {
        mSubTabContentView.setSelectedIndicatorMargin(getResources()
                .getDimensionPixelSize(R.dimen.hwsubtab_margin));
        int indicatorHeight = getResources().getDimensionPixelOffset(R.dimen.hwsubtab_indicator_height);
        mSubTabContentView.setSelectedIndicatorHeight(ta.getDimensionPixelOffset(
                R.styleable.HwSubTabWidget_hwSubTabIndicatorHeight, indicatorHeight));

        //Indicator
        int hwsubtab_accent = ContextCompat.getColor(context, R.color.hwsubtab_accent);
        mIndicatorColor = ta.getColor(R.styleable.HwSubTabWidget_hwSubTabIndicatorColor, hwsubtab_accent);

        //item margin
        int defaultPadding = getResources().getDimensionPixelOffset(R.dimen.hwsubtab_item_padding);
        // The margin field is read from the ...ItemPadding attribute, and the padding field below
        // from the ...ItemMargin attribute.
        mSubTabItemMargin = ta.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabItemPadding, defaultPadding);

        //item padding
        int margin = getResources().getDimensionPixelOffset(R.dimen.hwsubtab_item_margin);
        mSubTabItemPadding = ta.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabItemMargin, margin);
        // Start and end padding fall back to mSubTabItemPadding, so it must be read first.
        mSubTabItemPaddingStart = ta.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabItemPaddingStart, mSubTabItemPadding);
        mSubTabItemPaddingEnd = ta.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabItemPaddingEnd, mSubTabItemPadding);

        //item bg
        mSubTabFunctionViewBg = ta.getResourceId(R.styleable.HwSubTabWidget_hwSubTabFunctionViewBg,
                R.drawable.hwsubtab_selector_item_bg);

        //item minWidth
        mSubTabItemMinWidth = ta.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabItemMinWidth, 0);
        // Null when the attribute is not set; there is no fallback.
        mSubTabItemTextColors = ta.getColorStateList(R.styleable.HwSubTabWidget_hwSubTabItemTextColor);

        mBlurTypeValue = ta.getInteger(R.styleable.HwSubTabWidget_hwSubTabBlurType, 4);
        mBlurOverlayColor = ta.getColor(R.styleable.HwSubTabWidget_hwSubTabBlurColor, Color.BLACK);

        int defaultTextPaddingBottom = getResources().getDimensionPixelOffset(R.dimen.hwsubtab_text_padding_bottom);
        mSubTabTextPaddingBottom = ta.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabTextPaddingBottom,
                defaultTextPaddingBottom);

        int defaultIconMarginBottom = getResources().getDimensionPixelOffset(R.dimen.hwsubtab_icon_margin_bottom);
        mSubTabIconMarginBottom = ta.getDimensionPixelOffset(R.styleable.HwSubTabWidget_hwSubTabIconMarginBottom,
                defaultIconMarginBottom);

        mIsVibrationEnabled = ta.getBoolean(R.styleable.HwSubTabWidget_hwSubTabHapticFeedback, true);
    }

    /**
     * Judge the current style is immersive.
     *
     * @param themeResId style resource id
     * @return boolean
     */
    private boolean isImmersiveStyle(int themeResId) {
        return themeResId == R.style.Widget_Magic_HwSubTabBar_Translucent
                || themeResId == R.style.Widget_Magic_HwSubTabBar_Headline_Translucent;
    }

    private void initSubTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        // Uses Widget_Magic_HwSubTabBar as the default style, while init's array uses
        // Theme_Magic_HwSubTabWidget. The same attribute can therefore fall back to different
        // values in the two arrays.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HwSubTabWidget,
                defStyleAttr, R.style.Widget_Magic_HwSubTabBar);

        if (attrs != null) {
            // Only the style set with the XML style attribute is checked, and only the two
            // translucent bar styles count as immersive.
            mIsImmersive = isImmersiveStyle(attrs.getStyleAttribute());
        }

        mAppearance = ta.getInt(R.styleable.HwSubTabWidget_hwSubTabAppearance, 0);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater the layout is not inflated and the container fields stay unset.
        if (inflater == null) {
            ta.recycle();
            return;
        }

        View view;
        int textSize;
        // Bold appearance inflates the headline layout and the headline text size; any other value
        // uses the default layout.
        if (mAppearance == SUBTABWIDGET_APPEARANCE_BOLD) {
            view = inflater.inflate(R.layout.hnsubtab_content_headline, this, true);
            textSize = getResources().getDimensionPixelSize(R.dimen.magic_text_size_headline7);
        } else {
            view = inflater.inflate(R.layout.hnsubtab_content, this, true);
            textSize = getResources().getDimensionPixelSize(R.dimen.hwsubtab_text_size);
        }

        //Text size
        mSubTabItemTextSize = ta.getDimensionPixelSize(R.styleable.HwSubTabWidget_hwSubTabItemTextSize, textSize);

        int currentSelectedSize = getResources().getDimensionPixelSize(R.dimen.magic_text_size_headline6);
        mItemActivatedTextSize = ta.getDimensionPixelSize(R.styleable.HwSubTabWidget_hwSubTabItemActivedTextSize, currentSelectedSize);

        mFocusPathColor = ta.getColor(R.styleable.HwSubTabWidget_hwFocusedPathColor, Color.TRANSPARENT);

        mSubTabContainer = view.findViewById(R.id.hwsubtab_view_container);
        mFunctionView = view.findViewById(R.id.hwsubtab_function_icon);
        mSubTabContentView = mSubTabContainer.getTabStrip();

        initResource(context, ta);
        ta.recycle();
    }

    private void readAttr(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.layout_height});
        int defSubTabHeight = getResources().getDimensionPixelOffset(R.dimen.hwsubtab_height);
        try {
            // A non-dimension layout_height such as match_parent or wrap_content makes TypedArray
            // throw UnsupportedOperationException. The catch then falls back to the default tab
            // height.
            mSubTabWidgetHeight = ta.getDimensionPixelOffset(0, defSubTabHeight);
        } catch (UnsupportedOperationException e) {
            mSubTabWidgetHeight = defSubTabHeight;
        } finally {
            ta.recycle();
        }
    }

    private static Context wrapContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HwSubTabWidget);
    }

    /**
     * Create and return key event detector.
     *
     * @return a key event detector.
     */
    protected HwKeyEventDetector createKeyEventDetector() {
        return new HwKeyEventDetector(mContext);
    }

    @Override
    public void doChildColorEnhance(boolean isDoColorEnhance) {
        // While view blur is enabled, a request is ignored unless enhancement is already on. This
        // lets an active enhancement be switched off but not a new one started.
        if (mIsViewBlurEnable && !mIsDoChildColorEnhance) {
            return;
        }
        this.mIsDoChildColorEnhance = isDoColorEnhance;
        if (mColorEnhancedSwitch == null) {
            // The existing blur switch is reused when there is one; otherwise a new switch is made
            // once with mBlurGrade and kept.
            mColorEnhancedSwitch = mBlurSwitch != null ? mBlurSwitch : new HnBlurSwitch(getContext(), this, mBlurGrade);
        }
        // Only the first tab is passed to the switch, and nothing happens when there are no tabs.
        if (getSubTabCount() > 0) {
            SubTabView tabView = getSubTabViewAt(0);
            mColorEnhancedSwitch.doColorEnhance(getContext(), isDoColorEnhance, mColorEnhancedSwitch, tabView.mIconView, tabView);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // While the blur engine is active it paints the background itself, and only the children
        // are drawn on top. View.draw is skipped, so this view's own background and foreground are
        // not drawn.
        if (mBlurEngine.isShowHwBlur(this)) {
            mBlurEngine.draw(canvas, this);
            super.dispatchDraw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    /**
     * Gets the position of the selected sub tab.
     *
     * @return the selected tab (the first when none was selected yet), -1 when there are no tabs.
     */
    public int getSelectedSubTabPostion() {
        int selectedTabPosition = -1;
        if (getSubTabCount() > 0) {
            selectedTabPosition = mSelectedPosition >= 0 ? mSelectedPosition : 0;
            getSubTabAt(0);
        }
        return selectedTabPosition;
    }

    /**
     * Looks up the child at the specified index.
     *
     * @param index The index position to get the tab of.
     * @return null, no tab instance is held.
     */
    public HwSubTab getSubTabAt(int index) {
        mSubTabContentView.getChildAt(index);
        return null;
    }

    /**
     * Return the tab count of SubTabWidget hold.
     *
     * @return that number of sub tabs in subtabwidget.
     */
    public int getSubTabCount() {
        return mSubTabContentView.getChildCount();
    }

    /**
     * Looks up the child view at the specified index.
     *
     * @param index Position which SubTabView located in SubTabWidget.
     * @return the tab's view, null when there is none.
     */
    public SubTabView getSubTabViewAt(int index) {
        View child = mSubTabContentView.getChildAt(index);
        return child instanceof SubTabView ? (SubTabView) child : null;
    }

    /**
     * Adds a tab with the given text after the others; tapping it selects it.
     *
     * @param text text of the tab
     * @param isSelected true to select the new tab
     * @return the tab's view
     */
    public SubTabView addSubTab(CharSequence text, boolean isSelected) {
        SubTabView tabView = new SubTabView(getContext()) {
        };
        tabView.setText(text);
        tabView.setGravity(Gravity.CENTER);
        tabView.setSingleLine(true);
        tabView.setTypeface(mRegular);
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSubTabItemTextSize);
        if (mSubTabItemTextColors != null) {
            tabView.setTextColor(mSubTabItemTextColors);
        }
        tabView.setMinWidth(mSubTabItemMinWidth);
        tabView.setPaddingRelative(mSubTabItemPaddingStart, 0, mSubTabItemPaddingEnd, mSubTabTextPaddingBottom);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        params.setMarginStart(mSubTabItemMargin);
        params.setMarginEnd(mSubTabItemMargin);
        tabView.setOnClickListener(view -> {
            if (mIsClickable) {
                setSubTabSelected(mSubTabContentView.indexOfChild(view));
            }
        });
        mSubTabContentView.addView(tabView, params);
        if (isSelected) {
            setSubTabSelected(getSubTabCount() - 1);
        }
        return tabView;
    }

    /**
     * Selects the tab at the position: its text turns selected and the indicator slides under it.
     *
     * @param position position of the tab
     */
    public void setSubTabSelected(int position) {
        if (position < 0 || position >= getSubTabCount() || position == mSelectedPosition) {
            return;
        }
        boolean isUserChange = mSelectedPosition >= 0;
        mSelectedPosition = position;
        for (int i = 0; i < getSubTabCount(); i++) {
            View child = mSubTabContentView.getChildAt(i);
            child.setSelected(i == position);
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(i == position ? mMedium : mRegular);
                ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        i == position ? mItemActivatedTextSize : mSubTabItemTextSize);
            }
        }
        mSubTabContentView.animateIndicatorToPosition(position, INDICATOR_ANIMATION_DURATION);
        View selected = mSubTabContentView.getChildAt(position);
        mSubTabContainer.smoothScrollTo(selected.getLeft() - mSubTabContainer.getWidth() / 2
                + selected.getWidth() / 2, 0);
        if (isUserChange && mIsVibrationEnabled) {
            HwVibrateUtil.vibratorEx(this, mVibrationType, 0);
        }
    }

    public boolean isBlurEnable() {
        return mIsBlurEnable;
    }

    @Override
    public boolean isLayoutRtl() {
        return getLayoutDirection() == LayoutDirection.RTL;
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        mSafeInsets.updateWindowInsets(insets);
        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Records the padding at attach time as the base that safe insets are added to.
        mSafeInsets.updateOriginPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        if (mHwKeyEventDetector != null) {
            mHwKeyEventDetector.setOnNextTabListener(null);
            mHwKeyEventDetector.setOnGlobalNextTabListener(this, null);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsConfigChange = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mHwKeyEventDetector != null) {
            mHwKeyEventDetector.onDetachedFromWindow();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key detector gets the event first; the superclass sees it only when the detector
        // does not consume it.
        if (mHwKeyEventDetector != null && mHwKeyEventDetector.onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mHwKeyEventDetector != null && mHwKeyEventDetector.onKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The flag set in onConfigurationChanged lasts for exactly one layout pass.
        if (mIsConfigChange) {
            mIsConfigChange = false;
        }
        // Cutout insets are applied after every layout.
        mSafeInsets.applyDisplaySafeInsets(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specHeight = MeasureSpec.makeMeasureSpec(mSubTabWidgetHeight, MeasureSpec.EXACTLY);
        int childCount = mSubTabContentView.getChildCount();
        // Every pass first resets each tab to WRAP_CONTENT and the configured start/end padding.
        // This stops the widths and padding set by adjustChildPadding from piling up across
        // passes.
        for (int i = 0; i < childCount; i++) {
            View child = mSubTabContentView.getChildAt(i);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).width = LayoutParams.WRAP_CONTENT;
                child.setPadding(mSubTabItemPaddingStart, child.getPaddingTop(), mSubTabItemPaddingEnd,
                        child.getPaddingBottom());
            }
        }
        // The strip and container may take at most the parent width minus this view's horizontal
        // padding.
        int specWidth = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), ViewGroup.LayoutParams.WRAP_CONTENT);

        // The strip must be measured before adjustChildPadding, which reads the strip's and the
        // tabs' measured widths.
        mSubTabContentView.measure(specWidth, specHeight);
        mSubTabContainer.measure(specWidth, specHeight);

        // Only the default appearance spreads tabs; the bold headline appearance keeps its wrapped
        // widths.
        if (mAppearance == 0) {
            adjustChildPadding();
        }
        super.onMeasure(widthMeasureSpec, specHeight);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Apps targeting API 18 or lower get the plain superclass state. This check must match the
        // one in onSaveInstanceState, or a SavedState would be saved without being unpacked.
        if (mContext.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            super.onRestoreInstanceState(state);
            return;
        }
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        int position = savedState.mSavedPosition;
        // A position of -1, saved when there were no tabs, or one beyond the current tab count is
        // ignored.
        if (position >= 0 && position < getSubTabCount()) {
            getSubTabAt(position);
            getSubTabViewAt(position);
            setSubTabSelected(position);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        if (mContext.getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return super.onSaveInstanceState();
        }
        // The position is read before the superclass state is captured. It is 0 when tabs exist
        // and -1 when there are none.
        int position = getSelectedSubTabPostion();
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.mSavedPosition = position;
        return savedState;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isLayoutRtl()) {
            int scrollX = mSubTabContainer.getScrollX();
            // In RTL the content is anchored to the right edge, so the scroll is shifted by the
            // width change. Example: growing from 1000 to 1100 moves scrollX from 300 to 200.
            int changeScrollX = scrollX - (w - oldw);
            mSubTabContainer.scrollTo(changeScrollX, getScrollY());
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // The view is registered with the blur engine only while its window is visible and is
            // removed otherwise.
            mBlurEngine.addBlurTargetView(this, mBlurTypeValue);
            mBlurEngine.setTargetViewBlurEnable(this, isBlurEnable());
            // Black is the default overlay, so an overlay color is pushed only when a different
            // color was configured.
            if (mBlurOverlayColor != Color.BLACK) {
                mBlurEngine.setTargetViewOverlayColor(this, mBlurOverlayColor);
            }
        } else {
            mBlurEngine.removeBlurTargetView(this);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Only the internal flag is stored; super is not called, so View's own clickable state
        // does not change.
        mIsClickable = clickable;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Keeps the safe-insets base in step with padding set from outside, so a later inset pass
        // does not bring back old values.
        super.setPadding(left, top, right, bottom);
        mSafeInsets.updateOriginPadding(left, top, right, bottom);
    }

    /**
     * Define the sub tab item whose role is view.
     *
     */
    public abstract class SubTabView extends TextView {
        /**
         * Icon view of the sub tab item.
         */
        protected ImageView mIconView;

        /**
         * Constructor class init.
         */
        protected SubTabView() {
            super(null);
        }

        protected SubTabView(Context context) {
            super(context);
        }
    }

    /**
     * SavedState is used to save position info.
     *
     */
    private static class SavedState extends BaseSavedState {
        /**
         * CREATOR
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private int mSavedPosition;

        /**
         * the constructor of SavedState.
         *
         * @param parcel parcelable data.
         */
        SavedState(Parcel parcel) {
            super(parcel);
            // Reads in the same order writeToParcel writes: superclass state first, then the
            // position.
            mSavedPosition = parcel.readInt();
        }

        /**
         * the constructor of SavedState.
         *
         * @param superState super savedState.
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            if (dest == null) {
                // A null parcel is logged and left unwritten instead of throwing.
                HnLogger.warning(TAG, "Parameter dest of writeToParcel should not be null.");
                return;
            }

            super.writeToParcel(dest, flags);
            dest.writeInt(mSavedPosition);
        }
    }
}
