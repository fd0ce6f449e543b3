/*
 * Supplies the pages of a pager, where each page shows a Lottie animation file with a title and
 * summary string resource taken from three arrays at the same position. getCount follows the pics
 * array, so the title and message arrays must be at least that long. instantiateItem inflates a
 * page, sizes its animation view through refreshTipsParam and stores that view by position, so
 * playAnimation can start it later. The page root returned by instantiateItem is the object that
 * isViewFromObject compares and destroyItem removes.
 */
package com.hihonor.hntransgate.ui.view.director;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SwipeCardViewPagerAdapter extends HwPagerAdapter {

    private final Context mContext;
    private final int[] mCardTitle;
    private final int[] mCardMessage;
    private final String[] mCardGuildPics;
    /**
     * An entry is overwritten when its position is instantiated again; destroyItem does not remove
     * it.
     */
    private final Map<Integer, LottieAnimationView> position2AnimationView = new HashMap<>();

    public SwipeCardViewPagerAdapter(Context ctx, int[] title, int[] message, String[] pics) {
        mContext = ctx;
        mCardTitle = title;
        mCardMessage = message;
        mCardGuildPics = pics;
    }

    private void setViewContentDescription(View view, CharSequence key, int resId) {
        if (view == null) {
            return;
        }
        // An empty or null key uses the resource string as it is; otherwise the string is used as
        // a format with the key as its argument, and Locale.ROOT keeps the formatting independent
        // of the device locale. instantiateItem passes null, so a page's description is simply its
        // title.
        String description = TextUtils.isEmpty(key) ? view.getResources().getString(resId)
                : String.format(Locale.ROOT, view.getResources().getString(resId), key);
        // Page roots from instantiateItem are LinearLayouts, so each new page requests focus when
        // it is given its description.
        if (view instanceof LinearLayout) {
            view.requestFocus();
        }
        view.setContentDescription(description);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        return mCardGuildPics.length;
    }

    /**
     * 控制显示的子项
     *
     * @param container 需要显示的子项的父容器, 即ViewPager
     * @param position 需要显示的子项的位置
     * @return Object 返回一个和该子项相关的对象
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and added to the container explicitly below, so the root's XML
        // layout params are not applied against the pager.
        LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).
                inflate(R.layout.swipe_card_dialog_guild, null);
        LottieAnimationView swipeCardImg = (LottieAnimationView) view.
                findViewById(R.id.zantaikapian);
        // Sizing happens before the animation file is set, using the current orientation at the
        // time the page is created.
        refreshTipsParam(mContext, swipeCardImg);
        swipeCardImg.setRenderMode(RenderMode.HARDWARE);
        swipeCardImg.setAnimation(mCardGuildPics[position]);
        // Recorded so that playAnimation can find this view by page position without searching the
        // pager.
        position2AnimationView.put(position, swipeCardImg);
        view.setClipToPadding(false);
        HwTextView swipeCardGuildTitleTv = view.findViewById(R.id.swipe_card_guild_title);
        HwTextView swipeCardGuildSummaryTv = view.findViewById(R.id.swipe_card_guild_summary);
        HwScrollView linearLayout  = view.findViewById(R.id.swipe_card_dialog_scrollView);
        linearLayout.setClipChildren(false);
        swipeCardGuildTitleTv.setText(mCardTitle[position]);
        swipeCardGuildSummaryTv.setText(mCardMessage[position]);
        // 将该子项添加到父容器中
        container.addView(view);
        // The title resource also serves as the accessibility description, set once the page has
        // been added to the container.
        setViewContentDescription(view, null, mCardTitle[position]);
        return view;
    }

    /**
     * 判断Object和View是否相关, ViewPager调用该方法决定是否使用instantiateItem(ViewGroup, int)的返回值
     * @param view 页面视图
     * @param object instantiateItem的返回值
     * @return true表示显示该子view
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Does nothing for a position that has not been instantiated yet.
     */
    public void playAnimation(int position) {
        LottieAnimationView lottieAnimationView = position2AnimationView.get(position);
        if (lottieAnimationView != null) {
            lottieAnimationView.setRenderMode(RenderMode.HARDWARE);
            lottieAnimationView.playAnimation();
        }
    }

    public void refreshTipsParam(Context context, LottieAnimationView lottieAnimationView) {
        // Leaves the size unchanged for null arguments, on tablets and on fold screens; when
        // isMateX is true it also returns if the foldable state is 1. Every other case falls
        // through to the square sizing below.
        if (context != null && lottieAnimationView != null && !CommonUtils.IS_TABLET) {
            if (CommonUtils.isFoldScreen()) {
                return;
            }
            if (!CommonUtils.isMateX()) {
                Log.d("SwipeCardViewPagerAdapter", "Phone refresh");
            } else if (HwFoldScreenManagerEx.getFoldableState() == 1) {
                // 当前为TAH展开态，不允许刷新Tips尺寸
                Log.d("SwipeCardViewPagerAdapter", "Tah expand state no need refresh");
                return;
            }
            // Mutates the view's existing params, which come from inflation because the view sits
            // inside the inflated layout.
            ViewGroup.LayoutParams params = lottieAnimationView.getLayoutParams();
            boolean isLandScape = CommonUtils.isLandScape(context);
            int value = isLandScape ?
                    (int)context.getResources().getDimension(R.dimen.guide_img_dialog_height_landscape)
                    :
                    (int)context.getResources().getDimension(R.dimen.guide_img_dialog_height_vertical);
            // Width is set equal to height, so the animation is a square whose side is the
            // landscape or portrait dimension.
            params.height = value;
            params.width = value;
            lottieAnimationView.setLayoutParams(params);
        }
    }
}
