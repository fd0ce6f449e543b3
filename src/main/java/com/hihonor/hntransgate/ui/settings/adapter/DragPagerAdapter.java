/*
 * Builds a pager of pages, each showing one Lottie animation with an optional formatted summary
 * line, and drives playback from outside by page position. instantiateItem inflates a page, loads
 * the animation named in PageInfo and records the view in a position-keyed map. playAnimation,
 * setAnimationLoop and cancelAnimationLoop look views up in that map, so a page must have been
 * instantiated before it is played. When an animation ends or is cancelled, the registered
 * AnimEndListener is asked to move on, so setOnAnimEndListener must be called before
 * playAnimation.
 */
package com.hihonor.hntransgate.ui.settings.adapter;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * DragPagerAdapter
 */
public class DragPagerAdapter extends HwPagerAdapter {
    private PageInfo mPageInfo;
    private String[] mAnimals;
    private Context mContext;
    private AnimEndListener mAnimEndListener;
    private HwTextView mTitle;
    /**
     * Keyed by the Integer page position; entries are added on instantiation and never removed,
     * because destroyItem leaves pages in place.
     */
    private final Map mPositionAnimationView = new HashMap<>();
    private LottieAnimationView mAnimationView;

    public DragPagerAdapter(Context context, PageInfo pageInfo) {
        mPageInfo = pageInfo;
        mContext = context;
        mAnimals = pageInfo.animalRes;
    }

    /**
     * 停止所有循环动画
     */
    public void cancelAnimationLoop() {
        // The map's keys are positions, so counting 0 up to its size visits pages 0..n-1 as long
        // as they were instantiated from 0 without gaps.
        for (int i = 0; i < mPositionAnimationView.size(); i++) {
            LottieAnimationView animationView = (LottieAnimationView) mPositionAnimationView.get(i);
            animationView.loop(false);
            animationView.cancelAnimation();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public int getCount() {
        return mPageInfo.pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v;
        // Result 2 selects the horizontal layout, whose summary view starts hidden.
        if (UiUtils.isWhatEquipment(mContext) == 2) {
            v = LayoutInflater.from(mContext).inflate(R.layout.drag_pager_content_horizonal, null);
            TextView text = v.findViewById(R.id.summary);
            text.setVisibility(View.GONE);
        } else {
            v = LayoutInflater.from(mContext).inflate(R.layout.drag_pager_content, null);
        }
        mAnimationView = v.findViewById(R.id.lottie_animal);
        mAnimationView.setAnimation(mAnimals[position]);
        // Later playback calls find this page's animation view here by position.
        mPositionAnimationView.put(position, mAnimationView);
        mTitle = v.findViewById(R.id.summary);

        int[] summaries = mPageInfo.summaries;
        // A zero resource id, or a position past the end of summaries, means the page has no
        // summary and the title is hidden.
        if (position < summaries.length && summaries[position] != 0) {
            mTitle.setText(String.format(mContext.getString(summaries[position]),
                    mPageInfo.appTitles[position]));
        } else {
            mTitle.setVisibility(View.GONE);
        }

        if (position >= mPageInfo.animalRes.length) {
            Log.i("GesturePagerAdapter", "not find the drawable");
            return v;
        }
        if (container != null) {
            container.addView(v);
        }
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    /**
     * 播放动画
     */
    public void playAnimation(int position) {
        LottieAnimationView animationView = (LottieAnimationView) mPositionAnimationView.get(position);
        if (animationView != null) {
            animationView.playAnimation();
            // Listeners are cleared on each call, so replaying a page leaves one listener and
            // goNext fires once per end or cancel.
            animationView.removeAllAnimatorListeners();
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // With a screen reader on, the pager does not auto-advance at the natural end,
                    // giving time to read; a cancel still advances.
                    if (!AccessibilityUtils.isScreenReaderEnable(mContext)) {
                        mAnimEndListener.goNext();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mAnimEndListener.goNext();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    /**
     * 设置循环动画
     */
    public void setAnimationLoop(int position) {
        LottieAnimationView animationView = (LottieAnimationView) mPositionAnimationView.get(position);
        animationView.loop(true);
    }

    public void setOnAnimEndListener(AnimEndListener listener) {
        mAnimEndListener = listener;
    }

    public interface AnimEndListener {
        void goNext();
    }

    /**
     * pageCount drives getCount; animalRes, summaries and appTitles are indexed by page position.
     */
    public static class PageInfo {
        public String[] animalRes;
        public int[] summaries;
        public String[] appTitles;
        public int pageCount;
    }
}
