/*
 * Top bar pattern that finds its header, search view, back icon and search view stub after
 * inflation, and for some pattern types moves the search view into a ceiling position while it has
 * focus. The pattern type is read once from attributes at construction. initChildView re-resolves
 * the child views. When the type allows it and setSearchCeilingAnim enabled it with a bound view,
 * initChildView wires the focus and back listeners and builds a HnSearchViewCeilingAnimation from
 * the current views. Gaining query focus plays the move animation and shows the mask. Losing
 * focus, or a back or mask tap while unfocused, plays the back animation and hides the mask when
 * it ends.
 */
package com.hihonor.uikit.hnblurtoppattern.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;

import com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper;
import com.hihonor.uikit.hnblurcontentinterface.widget.HnBlurTopPatternInterface;
import com.hihonor.uikit.hnblurcontentinterface.widget.HnSearchCeilingListener;
import com.hihonor.uikit.hnblurtoppattern.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

public class HnBlurTopPattern extends RelativeLayout implements HnBlurTopPatternInterface {
    private static final String TAG = "HnBlurTopPattern";

    /**
     * Read from hnBlurTopPatternType, and Integer.MIN_VALUE when the attribute is absent. That
     * value matches none of the types checked below, so there is no sub-tab header and no ceiling
     * animation.
     */
    private int mPatternType;

    /**
     * The toolbar by default, replaced by the sub-tab header for the types isSubTabHeader accepts.
     */
    private View mHeaderView;

    private View mSearchView;

    /**
     * Stub that setSearchView inflates. After inflation it is no longer in the hierarchy, so the
     * next lookup returns null.
     */
    private ViewStub mSearchViewContainer;

    private ImageView mSearchBack;

    private View mSubTabWidget;

    private HnSearchCeilingListener mSearchCeilingListener;

    /**
     * Built only by initSearchAnimation. While it is null, onConfigurationChanged, moveAnimation
     * and backAnimation do nothing.
     */
    private HnSearchViewCeilingAnimation mSearchAnimation;

    /**
     * True only after setSearchCeilingAnim is called with enable set and a non-null bound view. It
     * gates listener setup, the focus animations and the back and mask clicks.
     */
    private boolean mIsCeilingAnimEnable = false;

    private View mMaskLayout;
    private View mBindView;

    public HnBlurTopPattern(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hnBlurBasePatternStyle);
    }

    public HnBlurTopPattern(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read through the wrapped context so they resolve against the pattern
        // theme, while the superclass receives the caller's context.
        initAttr(wrapContext(context, defStyleAttr), attrs, defStyleAttr);
    }

    @Override
    public View getSearchView() {
        return mSearchView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChildView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSearchView == null || mSearchAnimation == null) {
            HnPatternHelper.printDebugLog(TAG, "onConfigurationChanged: mSearchView=" + mSearchView
                    + ", mSearchAnimation=" + mSearchAnimation);
            return;
        }
        // Deferred to the search view's message queue so the animation recalculates after the
        // current configuration dispatch returns.
        mSearchView.post(new Runnable() {
            @Override
            public void run() {
                mSearchAnimation.onConfigurationChanged();
            }
        });
    }

    @Override
    public void setSearchCeilingAnim(boolean isEnable, View bindedView,
            HnSearchCeilingListener searchCeilingListener) {
        mIsCeilingAnimEnable = isEnable && bindedView != null;
        mBindView = bindedView;
        HnPatternHelper.printDebugLog(TAG, "isEnable =" + isEnable + ", bindedView=" + bindedView);
        // Re-resolves the views and rebuilds the animation with the new bound view. The listener
        // field is read at event time, so storing it afterwards is enough.
        initChildView();
        mSearchCeilingListener = searchCeilingListener;
    }

    @Override
    public void setMaskLayout(View maskLayout) {
        if (maskLayout == null) {
            return;
        }
        mMaskLayout = maskLayout;
        // Rebuilds the animation so its parameters include the new mask. A null mask is ignored
        // and the previous one is kept.
        initChildView();
    }

    private OnFocusChangeListener mOnQueryTextFocusChangeListener = new OnFocusChangeListener() {
        // Chooses move on focus gain and back on focus loss, and does nothing while the ceiling
        // animation is disabled.
        private void playAnimator(boolean isHasFocus) {
            if (!mIsCeilingAnimEnable) {
                HnPatternHelper.printDebugLog(TAG, "playAnimator: mIsCeilingAnimEnable=" + mIsCeilingAnimEnable);
                return;
            }
            if (isHasFocus) {
                moveAnimation();
            } else {
                backAnimation();
            }
        }

        @Override
        public void onFocusChange(final View v, final boolean isHasFocus) {
            // The caller's listener is told first, before any animation starts or is posted.
            if (mSearchCeilingListener != null) {
                mSearchCeilingListener.onFocusChange(v, isHasFocus);
            }
            // 搜索框未添加到窗口时 延后执行动画
            if (mSearchView.isAttachedToWindow()) {
                playAnimator(isHasFocus);
            } else {
                mSearchView.post(new Runnable() {
                    @Override
                    public void run() {
                        playAnimator(isHasFocus);
                    }
                });
            }
        }
    };

    private View.OnClickListener mSearchBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSearchView == null || !mIsCeilingAnimEnable) {
                HnPatternHelper.printDebugLog(TAG, "onClick: mSearchView is null or " + "mIsCeilingAnimEnable="
                    + mIsCeilingAnimEnable);
                return;
            }
            // Clearing focus fires the query focus listener with false, which reaches
            // backAnimation through playAnimator. backAnimation is called directly only when there
            // is no focus to clear.
            if (mSearchView.hasFocus()) {
                // 搜索框获取焦点,clearfocus
                mSearchView.clearFocus();
            } else {
                backAnimation();
            }
            if (mSearchCeilingListener != null) {
                mSearchCeilingListener.searchBackOnClick(v);
            }
        }
    };

    private View.OnClickListener mMaskLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSearchView == null || !mIsCeilingAnimEnable) {
                HnPatternHelper.printDebugLog(TAG, "onClick: mSearchView is null or " + "mIsCeilingAnimEnable="
                    + mIsCeilingAnimEnable);
                return;
            }
            // Same focus handling as the back button, but the tap is reported through
            // maskLayoutOnClick.
            if (mSearchView.hasFocus()) {
                // 搜索框获取焦点,clearfocus
                mSearchView.clearFocus();
            } else {
                backAnimation();
            }
            if (mSearchCeilingListener != null) {
                mSearchCeilingListener.maskLayoutOnClick(v);
            }
        }
    };

    /**
     * Lookups run on every call, so a search view inflated later from the stub is picked up.
     * Listeners and the animation are set up only when the type needs the ceiling animation and it
     * is enabled.
     */
    private void initChildView() {
        mSearchBack = (ImageView) findViewById(R.id.blur_search_back_img);
        mSubTabWidget = findViewById(R.id.blur_hwsubtab);
        mSearchViewContainer = (ViewStub) findViewById(R.id.blur_hwsearchview_placeholder);
        mSearchView = findViewById(R.id.blur_hwsearchview);
        mHeaderView = findViewById(R.id.blur_toolbar);
        if (isSubTabHeader()) {
            mHeaderView = findViewById(R.id.blur_hwsubtab_header);
        }
        HnPatternHelper.printDebugLog(TAG, "mIsCeilingAnimEnable =" + mIsCeilingAnimEnable);
        if (!(isNeedCeilingAnim() && mIsCeilingAnimEnable)) {
            return;
        }
        initListener();
        initSearchAnimation();
    }

    private void initAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.HwBlurTopPattern);
        mPatternType = typedArray
                .getInteger(R.styleable.HwBlurTopPattern_hnBlurTopPatternType, Integer.MIN_VALUE);
        typedArray.recycle();
    }

    private void initListener() {
        if (mSearchView == null || mSearchBack == null) {
            HnPatternHelper.printDebugLog(TAG, "initSearchAnimation: mSearchView=" + mSearchView
                + ", mSearchBack=" + mSearchBack);
            return;
        }
        // Both the androidx and the framework SearchView are handled. Any other view type gets no
        // focus listener and never animates on focus, though the back click is still wired.
        if (mSearchView instanceof SearchView) {
            ((SearchView) mSearchView)
                    .setOnQueryTextFocusChangeListener(mOnQueryTextFocusChangeListener);
        }
        if (mSearchView instanceof android.widget.SearchView) {
            ((android.widget.SearchView) mSearchView)
                    .setOnQueryTextFocusChangeListener(mOnQueryTextFocusChangeListener);
        }

        mSearchBack.setOnClickListener(mSearchBackListener);
    }

    private void initSearchAnimation() {
        // Without the search view, back icon or header, no animation is built and any earlier one
        // is kept.
        if (mSearchView == null || mSearchBack == null || mHeaderView == null) {
            HnPatternHelper.printDebugLog(TAG, "initSearchAnimation: mSearchView=" + mSearchView
                + ", mSearchBack=" + mSearchBack + ", mHeaderView=" + mHeaderView);
            return;
        }
        HnSearchViewCeilingAnimation.AnimationParams animationParams = new HnSearchViewCeilingAnimation.AnimationParams(
                mSearchView, mMaskLayout, mSearchBack, mBindView);
        // Type 4 also passes the sub-tab widget to the animation; every other type uses the
        // header-only constructor.
        if (mPatternType == 4) {
            mSearchAnimation = new HnSearchViewCeilingAnimation(mHeaderView, mSubTabWidget, animationParams);
        } else {
            mSearchAnimation = new HnSearchViewCeilingAnimation(mHeaderView, animationParams);
        }
        if (mSearchAnimation != null) {
            mSearchAnimation.setStatusWithoutMoveAnimator(false);
        }
    }

    private boolean isSubTabHeader() {
        if (mPatternType == 7 || mPatternType == 8
                || mPatternType == 9) {
            return true;
        }
        return false;
    }

    /**
     * Types 1, 2, 4, 8 and 9 allow the ceiling animation; 8 and 9 are also sub-tab header types.
     */
    private boolean isNeedCeilingAnim() {
        if (mPatternType == 1 || mPatternType == 2
                || mPatternType == 4
                || mPatternType == 8
                || mPatternType == 9) {
            return true;
        }
        return false;
    }

    /**
     * Starts the forward animator and shows the mask when it starts, giving the mask
     * mMaskLayoutListener so a tap on it can reverse the move.
     */
    private void moveAnimation() {
        if (mSearchAnimation == null) {
            HnPatternHelper.printDebugLog(TAG, "moveAnimation: mSearchAnimation is null");
            return;
        }
        Animator animator = mSearchAnimation.getWholeMoveAnimator(true);
        if (animator == null) {
            return;
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (mMaskLayout == null) {
                    return;
                }
                mMaskLayout.setVisibility(VISIBLE);
                mMaskLayout.setOnClickListener(mMaskLayoutListener);
            }
        });
        animator.start();
    }

    /**
     * Reverses the move and hides the mask only when the animator ends, so the mask stays visible
     * during the return. Its click listener is cleared at the same time.
     */
    private void backAnimation() {
        if (mSearchAnimation == null) {
            HnPatternHelper.printDebugLog(TAG, "backAnimation: mSearchAnimation is null");
            return;
        }
        Animator animator = mSearchAnimation.getWholeMoveAnimator(false);
        if (animator == null) {
            return;
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mMaskLayout == null) {
                    return;
                }
                mMaskLayout.setVisibility(GONE);
                mMaskLayout.setOnClickListener(null);
            }
        });
        animator.start();
    }

    private static Context wrapContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnBlurBasePattern);
    }

    /**
     * Sets the stub's layout and makes it visible, which inflates it. initChildView then finds the
     * new search view by id and may build the animation. After the first call the stub is no
     * longer found, so later calls log and return.
     */
    @Override
    public void setSearchView(int resId) {
        if (mSearchViewContainer == null) {
            HnPatternHelper.printDebugLog(TAG, "setSearchView: mSearchViewContainer is null");
            return;
        }
        mSearchViewContainer.setLayoutResource(resId);
        mSearchViewContainer.setVisibility(VISIBLE);

        requestLayout();
        initChildView();
    }
}
