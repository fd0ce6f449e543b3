/*
 * Static helpers that build or start view animations for a title and action area and for list
 * items. Scale and alpha are driven through two Property objects, so one animator scales X and Y
 * together. The add and remove methods only fill a caller-supplied AnimatorSet with 200 ms
 * fast-out-slow-in animations and leave starting it to the caller, while the item helpers start
 * their animations at once. Click and click-release use XML view animations with a spring
 * interpolator; long-press and its release use property animators.
 */
package com.hihonor.hntransgate.ui.settings.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Property;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.hihonor.dynamicanimation.interpolator.SpringInterpolator;
import com.hihonor.hnmagicportal.R;

/**
 * AnimatorHelper.
 */
public abstract class AnimatorHelper {
    /**
     * The properties hold no per-view state, so every animator shares these instances.
     */
    private static final ScaleProperty SCALE_PROPERTY = new ScaleProperty("scale");

    private static final AlphaProperty ALPHA_PROPERTY = new AlphaProperty("alpha");

    /** 设置添加控件动画
     *
     */
    public static void setPrementAnimateAddSet(View title, View actionLayout, AnimatorSet animatorSet) {
        // 先隐藏顶层View
        title.setAlpha(0.0F);
        // Both views start transparent so they do not appear at full opacity before the caller
        // starts the set.
        actionLayout.setAlpha(0.0F);
        // Title grows from 60% to full size while fading in; the action layout only fades.
        ObjectAnimator topScaleAnimate = ObjectAnimator.ofFloat(title, SCALE_PROPERTY, 0.6F, 1.0F);
        ObjectAnimator topFadeAnimate = ObjectAnimator.ofFloat(title, ALPHA_PROPERTY, 0.0F, 1.0F);
        ObjectAnimator actionFadeAnimate = ObjectAnimator.ofFloat(actionLayout, ALPHA_PROPERTY, 0.0F, 1.0F);

        animatorSet.playTogether(topScaleAnimate, topFadeAnimate, actionFadeAnimate);
        animatorSet.setDuration(200L);
        animatorSet.setInterpolator(HnInterpolatorBuilder.createFastOutSlowInInterpolator());
    }

    /** 设置退出动画
     *
     */
    public static void setPrementAnimateRemoveSet(View title, View actionLayout, AnimatorSet animatorSet) {
        // Reverse of the add set; the fixed start values make the views jump to full size and
        // opacity on the first frame.
        ObjectAnimator topScaleAnimate = ObjectAnimator.ofFloat(title, SCALE_PROPERTY, 1.0F, 0.6F);
        ObjectAnimator topFadeAnimate = ObjectAnimator.ofFloat(title, ALPHA_PROPERTY, 1.0F, 0.0F);
        ObjectAnimator actionFadeAnimate = ObjectAnimator.ofFloat(actionLayout, ALPHA_PROPERTY, 1.0F, 0.0F);

        animatorSet.playTogether(topScaleAnimate, topFadeAnimate, actionFadeAnimate);
        animatorSet.setDuration(200L);
        animatorSet.setInterpolator(HnInterpolatorBuilder.createFastOutSlowInInterpolator());
    }

    /** 当空页面，设置添加动画
     * setprementEmptyAddSet.
     */
    public static void setprementEmptyAddSet(View emptyContainer) {
        // Alpha changes immediately, with no animation.
        emptyContainer.setAlpha(1.0F);
    }

    /** 当空页面，删除页面
     *
     */
    public static void setprementEmptyDismissSet(View emptyContainer) {
        emptyContainer.setAlpha(0.0F);
    }

    /**
     * startItemClickAnim
     * 开始点击动画
     */
    public static void startItemClickAnim(Context context, View target) {
        // Clearing first cancels any running view animation so this one starts in its place.
        Animation centerAnim = AnimationUtils.loadAnimation(context, R.anim.scale_smaller_center_anim);
        target.clearAnimation();
        if (centerAnim != null) {
            // Replaces whatever interpolator the XML animation defines.
            centerAnim.setInterpolator(new SpringInterpolator(
                    410.0F, 38.0F, 0.1F, 1.0F,
                    0.01F));
            target.startAnimation(centerAnim);
        }
    }

    /**
     * startItemLongClickAnim
     * desc: 开始长按动画
     */
    public static void startItemLongClickAnim(View target, View hideItem) {
        // Target grows to 110% while hideItem fades out, both over 150 ms.
        ObjectAnimator scaleUp = ObjectAnimator.ofFloat(target, SCALE_PROPERTY, 1.0F, 1.1F);
        ObjectAnimator textHide = ObjectAnimator.ofFloat(hideItem, ALPHA_PROPERTY, 1.0F, 0.0F);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleUp, textHide);
        animatorSet.setDuration(150L);
        animatorSet.setInterpolator(HnInterpolatorBuilder.createFastOutSlowInInterpolator());
        animatorSet.start();
    }

    /**
     * startItemPressLeaveAnim
     * desc: 长按松开时开始动画
     */
    public static void startItemPressLeaveAnim(View target, View hideItem) {
        // Shrink takes 250 ms and the fade-in waits 250 ms, so the text reappears as the shrink
        // ends; the two animators start separately, not as a set.
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(target, SCALE_PROPERTY, 1.1F, 1.0F)
                .setDuration(250L);
        scaleDown.setInterpolator(HnInterpolatorBuilder.createFrictionInterpolator());

        ObjectAnimator textShow = ObjectAnimator.ofFloat(hideItem, ALPHA_PROPERTY, 0.0F, 1.0F)
                .setDuration(150L);
        textShow.setStartDelay(250L);
        textShow.setInterpolator(HnInterpolatorBuilder.createFastOutSlowInInterpolator());
        scaleDown.start();
        textShow.start();
    }

    /**
     * stopItemClickAnim
     * desc: 恢复点击前的大小
     */
    public static void stopItemClickAnim(Context context, View target) {
        // Counterpart of startItemClickAnim using the restore animation, with the same
        // clear-then-start order.
        Animation centerAnim = AnimationUtils.loadAnimation(context, R.anim.scale_normal_center_anim);
        target.clearAnimation();
        if (centerAnim != null) {
            centerAnim.setInterpolator(new SpringInterpolator(
                    410.0F, 38.0F, 0.1F, 1.0F,
                    0.01F));
            target.startAnimation(centerAnim);
        }
    }

    /**
     * AlphaProperty.
     */
    public static class AlphaProperty extends Property {
        public AlphaProperty(String name) {
            // Declared as a float property; the View-typed overloads do the work and the Object
            // overrides delegate to them.
            super(float.class, name);
        }

        public Float get(View object) {
            return object.getAlpha();
        }

        @Override
        public Object get(Object object) {
            return get((View) object);
        }

        public void set(View object, float value) {
            object.setAlpha(value);
        }

        /**
         * The animator passes a boxed value; going through Number accepts any numeric box.
         */
        @Override
        public void set(Object object, Object value) {
            set((View) object, ((Number) value).floatValue());
        }
    }

    /**
     * ScaleProperty.
     */
    public static class ScaleProperty extends Property {
        public ScaleProperty(String name) {
            super(float.class, name);
        }

        /**
         * Reads scaleX only, relying on set writing the same value to both axes.
         */
        public Float get(View object) {
            return object.getScaleX();
        }

        @Override
        public Object get(Object object) {
            return get((View) object);
        }

        public void set(View object, float value) {
            // One value is written to both axes for uniform scaling.
            object.setScaleX(value);
            object.setScaleY(value);
        }

        @Override
        public void set(Object object, Object value) {
            set((View) object, ((Number) value).floatValue());
        }
    }
}
