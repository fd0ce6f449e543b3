/*
 * Builds the press-and-release animations for a card item view from values read off the view when
 * each set is built. The normal select set shrinks the view, then grows it and raises its
 * translationZ. The recover sets bring scale back to 1 and translationZ back to 0. When the
 * background is an HnCardDrawable, corner animators from that drawable play alongside, and their
 * listeners change the drawable's card type; on release they also call
 * HnCardEffectUtils.adjustCardPadding so padding and minimum height follow the new type. Each set
 * comes back unstarted, so it should be built just before it is started.
 */
package com.hihonor.uikit.hwrecyclerview.card.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.hihonor.dynamicanimation.DynamicAnimation;
import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.uikit.hnlogger.widget.HnLogger;
import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwrecyclerview.card.drawable.HnCardDrawable;

/**
* 卡片动效相关工具类.
*
* @see android.view
*/
public class HnCardAnimUtils {
    /**
     * 卡片恢复动画时长.
     */
    public static final int NORMAL_RECOVER_DURATION = 250;

    /**
     * 单卡片组卡片恢复动画时长.
     */
    public static final int SINGLE_CARD_GROUP_RECOVER_DURATION = 200;

    private static final String TAG = "HnCardAnimUtils";

    /**
     * Milliseconds for the grow phase of getNormalSelectAnim; it is also used as that phase's
     * start delay, so the grow begins 50 ms after the shrink ends.
     */
    private static final int ZOOM_OUT_DURATION = 50;

    /**
     * Milliseconds for the shrink phase of getNormalSelectAnim, so the whole select sequence runs
     * 150 + 50 delay + 50 = 250 ms.
     */
    private static final int ZOOM_IN_DURATION = 150;

    /**
     * Scale the card shrinks to when pressed, and the middle keyframe of the single-card-group
     * recover dip.
     */
    private static final float MIN_SCALE = 0.97f;

    /**
     * Scale the card grows to after the shrink in the normal select sequence.
     */
    private static final float MAX_SCALE = 1.03f;

    /**
     * translationZ in pixels that a selected card is raised to; every recover animation brings it
     * back to 0.
     */
    private static final float MAX_TRANSLATION_Z = 15.0f;

    /**
     * Stiffness and damping for the SpringInterpolator in getSingleCardGroupRecoverAnim; that
     * interpolator's own computed duration, not a constant, then sets how long the scale animators
     * run.
     */
    private static final float SWIPE_STIFFNESS = 300.0f;

    private static final float SWIPE_DAMPING = 30.0f;

    private HnCardAnimUtils() {
    }

    /**
     * 获取正常的恢复动画动画.
     *
     * @param target 传进来的View
     * @param targetType 传进来的View的type
     * @return AnimatorSet 返回值的类型
     */
    public static AnimatorSet getNormalRecoverAnim(final View target, final int targetType) {
        // With no card drawable no corner animation can be built, so the caller gets null rather
        // than a plain scale and Z recovery.
        if (!(target.getBackground() instanceof HnCardDrawable)) {
            return null;
        }
        // Scale and translationZ recovery, starting from whatever values the view has right now.
        AnimatorSet ordinaryRecoverAnim = getOrdinaryRecoverAnim(target);

        // Null when the drawable already has targetType; in that case only scale and Z recover.
        Animator cornerAnim = getReleaseCornerAnim(target, targetType);
        if (cornerAnim != null) {
            cornerAnim.setInterpolator(AnimationUtils.loadInterpolator(target.getContext(),
                    R.anim.hwrecyclerview_cubic_bezier_interpolator_type_33_33));
            // playTogether on the existing set adds the corner animator in parallel with the three
            // recovery animators.
            ordinaryRecoverAnim.playTogether(cornerAnim);
        }
        return ordinaryRecoverAnim;
    }

    /**
     * 获取正常的选择动画.
     *
     * @param target 传进来的View
     * @return AnimatorSet 返回值的类型
     */
    public static AnimatorSet getNormalSelectAnim(final View target) {
        if (!(target.getBackground() instanceof HnCardDrawable)) {
            return null;
        }

        // Phase one shrinks both axes from their current values to MIN_SCALE while the drawable's
        // select corner animator toward type 0 runs alongside.
        AnimatorSet zoomInSet = getZoomInAnim(target);
        zoomInSet.playTogether(getSelectCornerAnim(target));
        // The set's duration is applied to its children, so the scale animators and the corner
        // animator all take 150 ms.
        zoomInSet.setDuration(ZOOM_IN_DURATION);
        // The zoom-out animators read their start values here, before the zoom-in has run, so the
        // scale animators are set to begin from MIN_SCALE, where the zoom-in ends.
        AnimatorSet zoomOutSet = getZoomOutAnim(target);
        // Only the scale children are rewritten; the translationZ child keeps the start value it
        // read at build time.
        for (Animator child : zoomOutSet.getChildAnimations()) {
            if (child instanceof ObjectAnimator
                    && ((ObjectAnimator) child).getPropertyName().startsWith("scale")) {
                ((ObjectAnimator) child).setFloatValues(MIN_SCALE, MAX_SCALE);
            }
        }
        // Timing: the 150 ms shrink, then a 50 ms pause, then a 50 ms grow to MAX_SCALE while Z
        // rises to MAX_TRANSLATION_Z.
        zoomOutSet.setDuration(ZOOM_OUT_DURATION);
        zoomOutSet.setStartDelay(ZOOM_OUT_DURATION);
        AnimatorSet set = new AnimatorSet();
        // playSequentially starts the grow set only after the shrink set has ended.
        set.playSequentially(zoomInSet, zoomOutSet);
        return set;
    }

    /**
     * 获取普通的恢复动画动画.
     *
     * @param target 传进来的View
     * @return AnimatorSet 返回值的类型
     */
    public static AnimatorSet getOrdinaryRecoverAnim(final View target) {
        // Start values are captured now; if the view is mid-animation when this is built, recovery
        // starts from that intermediate scale.
        Animator scaleXAnim = ObjectAnimator.ofFloat(target,
                "scaleX", target.getScaleX(), 1f);
        Animator scaleYAnim = ObjectAnimator.ofFloat(target,
                "scaleY", target.getScaleY(), 1f);
        Animator translationZAnim = ObjectAnimator.ofFloat(target,
                "translationZ", target.getTranslationZ(), 0f);
        // Scale uses the 0_100 curve resource and translationZ the 33_33 one, so the two
        // properties ease differently over the same 250 ms.
        Interpolator cubicInterpolator33 = AnimationUtils.loadInterpolator(target.getContext(),
                R.anim.hwrecyclerview_cubic_bezier_interpolator_type_33_33);
        Interpolator cubicInterpolator0100 = AnimationUtils.loadInterpolator(target.getContext(),
                R.anim.hwrecyclerview_cubic_bezier_interpolator_type_0_100);
        scaleXAnim.setInterpolator(cubicInterpolator0100);
        scaleYAnim.setInterpolator(cubicInterpolator0100);
        translationZAnim.setInterpolator(cubicInterpolator33);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnim, scaleYAnim, translationZAnim);
        set.setDuration(NORMAL_RECOVER_DURATION);
        return set;
    }

    /**
     * 获取普通的选择动画.
     *
     * @param target 传进来的View
     * @return AnimatorSet 返回值的类型
     */
    public static AnimatorSet getOrdinarySelectAnim(final View target) {
        // Only translationZ is raised to MAX_TRANSLATION_Z, over 200 ms; scale and corners stay as
        // they are, and the background is not checked.
        ObjectAnimator translationZAnim = ObjectAnimator.ofFloat(target,
                "translationZ", target.getTranslationZ(), MAX_TRANSLATION_Z);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(translationZAnim);
        set.setDuration(SINGLE_CARD_GROUP_RECOVER_DURATION);
        return set;
    }

    /**
     * Returns the drawable's corner animator toward targetType, or null when the background is not
     * an HnCardDrawable or already has that type. The listener adjusts padding when the animation
     * starts and records targetType on the drawable when it ends.
     */
    private static ObjectAnimator getReleaseCornerAnim(View target, final int targetType) {
        Drawable drawable = target.getBackground();
        if (!(drawable instanceof HnCardDrawable)) {
            return null;
        }

        // mutate() keeps the card-type change from reaching other drawables that share this one's
        // constant state.
        HnCardDrawable cardDrawable = (HnCardDrawable) drawable.mutate();
        // Same type means no corner change, so the caller skips the corner step.
        if (cardDrawable.getCardType() == targetType) {
            return null;
        }

        ObjectAnimator objectAnimator = cardDrawable.getReleaseCornerAnim(targetType);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                HnLogger.info(TAG, "ReleaseCornerAnim start targetType = " + targetType);
                // At start the drawable still holds its old type, so the type comparison in
                // adjustCardPadding, when it reads this drawable, does not skip the adjustment.
                HnCardEffectUtils.adjustCardPadding(target, targetType);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                HnLogger.info(TAG, "ReleaseCornerAnim end targetType = " + targetType
                        + " current type = " + cardDrawable.getCardType());
                // Recording the type at the end means a later call with the same targetType
                // returns null and builds no corner animation.
                cardDrawable.setCardType(targetType);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // no-op
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // no-op
            }
        });
        return objectAnimator;
    }

    /**
     * Returns the drawable's select corner animator toward type 0, or null when the background is
     * not an HnCardDrawable or its type is already 0.
     */
    private static ObjectAnimator getSelectCornerAnim(View target) {
        Drawable drawable = target.getBackground();
        if (!(drawable instanceof HnCardDrawable)) {
            return null;
        }

        final HnCardDrawable cardDrawable = (HnCardDrawable) drawable.mutate();
        // 0: 单卡片类型
        if (cardDrawable.getCardType() == 0) {
            return null;
        }

        ObjectAnimator objectAnimator = cardDrawable.getSelectCornerAnim(0);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                HnLogger.info(TAG, "CornerAnim start.");
                // The type changes as soon as the animation starts, so a later
                // getReleaseCornerAnim compares targetType against -1 rather than the type held
                // before the press.
                cardDrawable.setCardType(-1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // no-op
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // no-op
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // no-op
            }
        });
        return objectAnimator;
    }

    /**
     * 获取单卡片组卡片的恢复动画.
     *
     * @param target 传进来的View
     * @return AnimatorSet 返回值的类型
     */
    public static AnimatorSet getSingleCardGroupRecoverAnim(View target) {
        if (!(target.getBackground() instanceof HnCardDrawable)) {
            return null;
        }

        /* 增加背景移动动画缩放效果 */
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target,
                "scaleX", target.getScaleX(), MIN_SCALE, 1f);
        // Three keyframes: from the current scale down to MIN_SCALE and back to 1, so a card at
        // 1.0 dips to 0.97 and then settles.
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target,
                "scaleY", target.getScaleY(), MIN_SCALE, 1f);

        // 弹簧动画，被释放时恢复正常大小的动画，以300刚度、30阻尼进行恢复动画
        SpringInterpolator minRecoverInterpolator = new SpringInterpolator(
                DynamicAnimation.SCALE_X, SWIPE_STIFFNESS, SWIPE_DAMPING, 1f);
        scaleXAnim.setInterpolator(minRecoverInterpolator);
        // Both axes share one interpolator instance and its spring-derived duration, cast to whole
        // milliseconds, so the two axes stay in step.
        scaleXAnim.setDuration((int) minRecoverInterpolator.getDuration());
        scaleYAnim.setInterpolator(minRecoverInterpolator);
        scaleYAnim.setDuration((int) minRecoverInterpolator.getDuration());

        // 增加z轴平移效果
        ObjectAnimator translationZAnim = ObjectAnimator.ofFloat(target,
                "translationZ", target.getTranslationZ(), 0f);
        Interpolator cubicInterpolator33 = AnimationUtils.loadInterpolator(target.getContext(),
                R.anim.hwrecyclerview_cubic_bezier_interpolator_type_33_33);

        translationZAnim.setInterpolator(cubicInterpolator33);
        // translationZ runs a fixed 200 ms; the set is given no overall duration, so each child
        // keeps its own length.
        translationZAnim.setDuration(SINGLE_CARD_GROUP_RECOVER_DURATION);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnim, scaleYAnim, translationZAnim);
        return set;
    }

    /**
     * 获取缩小动画.
     *
     * @param target 传进来的View
     * @return AnimatorSet 返回值的类型
     */
    public static AnimatorSet getZoomInAnim(View target) {
        // Shrinks both axes from their current values to MIN_SCALE; no duration is set, so the
        // caller picks it (getNormalSelectAnim uses 150 ms).
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target,
                "scaleX", target.getScaleX(), MIN_SCALE);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target,
                "scaleY", target.getScaleY(), MIN_SCALE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnim, scaleYAnim);
        set.setInterpolator(AnimationUtils.loadInterpolator(target.getContext(),
                R.anim.hwrecyclerview_cubic_bezier_interpolator_type_33_33));
        return set;
    }

    /**
     * 获取放大动画.
     *
     * @param target 传进来的View
     * @return AnimatorSet 返回值的类型
     */
    public static AnimatorSet getZoomOutAnim(View target) {
        // Grows both axes to MAX_SCALE and raises Z to MAX_TRANSLATION_Z from the values read now;
        // the caller sets the duration.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target,
                "scaleX", target.getScaleX(), MAX_SCALE);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target,
                "scaleY", target.getScaleY(), MAX_SCALE);

        ObjectAnimator translationZAnim = ObjectAnimator.ofFloat(target,
                "translationZ", target.getTranslationZ(), MAX_TRANSLATION_Z);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleXAnim, scaleYAnim, translationZAnim);
        set.setInterpolator(AnimationUtils.loadInterpolator(target.getContext(),
                R.anim.hwrecyclerview_cubic_bezier_interpolator_type_33_33));
        return set;
    }
}
