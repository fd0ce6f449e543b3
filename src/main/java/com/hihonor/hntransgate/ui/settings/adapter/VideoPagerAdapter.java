/*
 * Supplies one pager page per entry in a PageInfo's video raw-resource array, each showing a sized
 * video texture view, an optional summary and an optional description. instantiateItem inflates
 * the page, stores its views in instance fields and then runs the init helpers in order, so each
 * helper acts on the page being built. Bold-tagged segments of the description become clickable
 * spans when a fixed package is installed, and are deleted otherwise. Texture views are kept in a
 * position-keyed map for later lookup, and only the page at position 0 starts playback when
 * created. setCurrentPagePosition chooses which page getItemPosition reports as changed, so the
 * pager recreates that page.
 */
package com.hihonor.hntransgate.ui.settings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.ArrayUtils;
import com.hihonor.hntransgate.ui.settings.utils.IllustrationUtils;
import com.hihonor.hntransgate.ui.settings.utils.NotchUtils;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.settings.view.HnTextureView;
import com.hihonor.hntransgate.ui.settings.view.PagerNoUnderlineClickSpan;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * VideoPagerAdapter.
 */
public class VideoPagerAdapter extends HwPagerAdapter {
    private static final String TAG = "VideoPagerAdapter";

    /**
     * Integer position to HnTextureView, filled in initVideoAndLayoutSize; instantiating a
     * position again overwrites its entry, and destroyItem does not remove it.
     */
    private final Map mPosition2AnimationView = new HashMap();

    private final Context mContext;

    private PageInfo mPageVideoInfo;

    /**
     * Layout inflated for every page; setPageLayoutRes affects only pages instantiated after the
     * call.
     */
    private int mPageLayoutRes = R.layout.pager_anydoor;

    /**
     * Views of the page most recently built by instantiateItem; the init helpers read these fields
     * instead of taking parameters.
     */
    private View mVideoLayout;

    private HnTextureView mVideo;

    private HwTextView mSummary;

    private HwTextView mDesc;

    /**
     * Page index that getItemPosition reports as changed.
     */
    private int mCurrentPagePosition = 0;

    public VideoPagerAdapter(Context context, PageInfo imageIds) {
        mPageVideoInfo = imageIds;
        mContext = context;
    }

    /**
     * Gives the layout the screen height minus action height, spot indicator height, a vertical
     * margin and, if gesture tips exist, the navigation height, then makes the video a square of
     * side min(window width, that height). Example: height 2400, action 200, spot 40, margin 24,
     * no navigation gives 2136; with width 1080 the video becomes 1080 by 1080.
     */
    private void adjustScreenHeight(final Activity activity, View layout, View video) {
        if (activity == null) {
            return;
        }
        int width = IllustrationUtils.getWindowWidth(activity);
        int height = IllustrationUtils.getScreenHeight(activity);
        // Integer.MIN_VALUE from either size lookup is treated as an invalid size, and nothing is
        // resized.
        if (width == Integer.MIN_VALUE || height == Integer.MIN_VALUE) {
            Log.w(TAG, "adjustScreenHeight, invalid size!");
            return;
        }
        boolean isNav = NotchUtils.isGestureTipsExist(activity);
        int mNavigationHeight = 0;
        if (isNav && null != activity.getResources()) {
            mNavigationHeight = UiUtils.getNavigationHeight(activity);
        }
        int mActionHeight = 0;
        int mSpotHeight = 0;
        int mActionMargin = 0;
        if (activity.getResources() != null) {
            mActionHeight = activity.getResources().getDimensionPixelSize(R.dimen.setting_action_height);
            mSpotHeight = activity.getResources().getDimensionPixelSize(R.dimen.setting_spotview_height);
            mActionMargin =
                    activity.getResources().getDimensionPixelSize(R.dimen.magic_dimens_element_vertical_large_2);
        }
        int availableHeight = height - mActionHeight - mSpotHeight - (mActionMargin) - mNavigationHeight;
        if (layout != null) {
            ViewGroup.LayoutParams pagerParams = layout.getLayoutParams();
            if (pagerParams != null) {
                pagerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                pagerParams.height = availableHeight;
                layout.setLayoutParams(pagerParams);
            }
        }

        if (video != null) {
            ViewGroup.LayoutParams imageParams = video.getLayoutParams();
            if (imageParams != null) {
                int illustrationH = Math.min(width, availableHeight);
                imageParams.height = illustrationH;
                imageParams.width = illustrationH;
                video.setLayoutParams(imageParams);
            }
        } else {
            Log.w(TAG, "adjustScreenHeight, imageView is null!");
        }
    }

    /**
     * Formats the description with the app name, then turns its <b>…</b> segments into clickable
     * bold text or removes them. The second step reads the text already in the view, so it runs
     * even when the view was just hidden.
     */
    private void initDescription(final int position) {
        int[] detailDescIds = mPageVideoInfo.getDescriptions();
        if (mDesc == null) {
            return;
        }
        // A zero resource id is treated as no description for this page.
        if (ArrayUtils.isValidIndex(detailDescIds, position) && detailDescIds[position] != 0) {
            // Full, fast hyphenation.
            mDesc.setHyphenationFrequency(4);
            mDesc.setText(String.format(mContext.getString(detailDescIds[position]),
                    mContext.getString(R.string.app_name)));
        } else {
            mDesc.setVisibility(View.GONE);
        }
        if (isAppInstalled(mContext)) {
            PagerNoUnderlineClickSpan clickableSpan = new PagerNoUnderlineClickSpan(mContext, position);
            // The <b> tags are still literal text here; getBoldAndBlueString strips them and
            // places the spans on the enclosed words.
            mDesc.setText(getBoldAndBlueString(mDesc.getText().toString(), clickableSpan));
            // Without a link movement method the clickable spans would not receive taps.
            mDesc.setMovementMethod(new LinkMovementMethod());
        } else {
            Log.i(TAG, "PLAYING_SKILL_APP_PACKAGE is not exist.");
            // Removes each tagged segment together with its tags, so no link words remain.
            mDesc.setText(deleteLinkText(mDesc.getText().toString()));
        }
    }

    /**
     * Same rule as descriptions: an out-of-range position or a zero id hides the summary view.
     */
    private void initSummary(final int position) {
        int[] summaryIds = mPageVideoInfo.getSummaries();
        if (ArrayUtils.isValidIndex(summaryIds, position) && summaryIds[position] != 0 && mSummary != null) {
            mSummary.setText(String.format(mContext.getString(summaryIds[position]),
                    mContext.getString(R.string.app_name)));
        } else {
            if (mSummary != null) {
                mSummary.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Points the new view at the page's raw video, falling back to R.raw.text when the array has
     * no entry for this position, records it in the map, and starts only the first page; every
     * other page is left stopped.
     */
    private void initVideoAndLayoutSize(final int position) {
        resizeTextureViewAndLayout();

        mVideo.stop();
        Uri defaultUri = UiUtils.getVideoUri(mContext, R.raw.text);
        Uri targetUri = defaultUri;
        int[] videoRawIds = mPageVideoInfo.getVideoRaws();
        if (ArrayUtils.isValidIndex(videoRawIds, position)) {
            targetUri = UiUtils.getVideoUri(mContext, mPageVideoInfo.getVideoRaws()[position]);
        }
        mVideo.setVideoUri(targetUri);
        mPosition2AnimationView.put(position, mVideo);
        if (position == 0) {
            mVideo.start();
        }
    }

    /**
     * Only an Activity context is resized: the landscape flag selects adjustScreenHeight and takes
     * precedence over the square flag; otherwise the square or rectangle helper is used. Any other
     * context keeps the sizes from the layout XML.
     */
    private void resizeTextureViewAndLayout() {
        // Image is belonged to Activity, size is decided by context size.
        if (mContext instanceof Activity) {
            if (mPageVideoInfo.getIsSetLand()) {
                adjustScreenHeight((Activity) mContext, mVideoLayout, mVideo);
            } else {
                if (mPageVideoInfo.getIsSquare()) {
                    IllustrationUtils.adjustSquareIllustrationSize(
                            (Activity) mContext, mVideoLayout, mVideo, false);
                } else {
                    IllustrationUtils.adjustRectanglellustrationSize(
                            (Activity) mContext, mVideoLayout, mVideo);
                }
            }
        }
    }

    /**
     * Delete link text.
     */
    public String deleteLinkText(String textStr) {
        // Null in gives null out. The lazy match removes each tag pair separately, e.g. "Open
        // <b>here</b> or <b>there</b>." becomes "Open  or .".
        if (textStr == null) {
            return null;
        }
        // Removal<b></b>text
        return textStr.replaceAll("<b>(.*?)</b>", "");
    }

    /**
     * Destroy current item.
     */
    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        // The view is removed only when the container is an HwViewPager; any other container keeps
        // it.
        if (container != null && object instanceof View && container instanceof HwViewPager) {
            View view = (View) object;
            HwViewPager viewPager = (HwViewPager) container;
            viewPager.removeView(view);
        }
    }

    /**
     * Show partial bold and blue switched elements.
     */
    public SpannableString getBoldAndBlueString(String textStr, PagerNoUnderlineClickSpan noUnderLineClickSpan) {
        // Splitting on either tag puts the bold pieces at odd indices: "A<b>B</b>C<b>D</b>" gives
        // A, B, C, D, the rebuilt text "ABCD", and bold ranges [1,2) and [3,4).
        if (textStr == null) {
            return null;
        }
        String[] normalAndBoldTextArray = textStr.split("<b>|</b>");
        StringBuilder textStringBuilder = new StringBuilder();
        ArrayList<int[]> boldIndexArray = new ArrayList<>();
        int boldRegionStart = 0;
        for (int item = 0; item < normalAndBoldTextArray.length; item++) {
            textStringBuilder.append(normalAndBoldTextArray[item]);
            // An odd index means the piece lay between <b> and </b>, provided tags are balanced
            // and not nested.
            if ((item & 1) != 0) {
                boldIndexArray.add(new int[] {
                        boldRegionStart, boldRegionStart + normalAndBoldTextArray[item].length()
                });
            }
            // Offsets count characters of the tag-free text being built, not of the input.
            boldRegionStart += normalAndBoldTextArray[item].length();
        }
        SpannableString boldSpan = new SpannableString(textStringBuilder);

        for (int[] item : boldIndexArray) {
            TypefaceSpan sp = new TypefaceSpan(mContext.getResources()
                    .getString(R.string.magic_text_font_family_medium));
            // Setting the same span object again on a Spannable only moves it, so every region
            // after the first (matched by reference to the first range array) gets a wrapper that
            // forwards to the same span.
            Object clickSpan = item == boldIndexArray.get(0)
                    ? noUnderLineClickSpan : delegateClickSpan(noUnderLineClickSpan);
            boldSpan.setSpan(sp, item[0], item[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            boldSpan.setSpan(clickSpan, item[0], item[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return boldSpan;
    }

    /**
     * Gives a distinct span object that forwards clicks and drawing to the wrapped span.
     */
    private ClickableSpan delegateClickSpan(final ClickableSpan span) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                span.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                span.updateDrawState(ds);
            }
        };
    }

    @Override
    public int getCount() {
        // Page count comes from the video array alone; summaries and descriptions may be shorter,
        // since their init helpers check the index.
        int count = 0;
        int[] videoRawIds = mPageVideoInfo.getVideoRaws();
        if (videoRawIds != null) {
            count = videoRawIds.length;
        }
        return count;
    }

    @Override
    public int getItemPosition(Object view) {
        // The tag holds the position set in instantiateItem.
        if (view instanceof View) {
            View cacheView = (View) view;
            Object tag = cacheView.getTag();
            if (tag instanceof Integer) {
                int index = (int) tag;
                if (mCurrentPagePosition == index) {
                    // Position none: the page is recreated.
                    return -2;
                }
            }
        }
        // Position unchanged.
        return -1;
    }

    public PageInfo getPageVideoInfo() {
        return mPageVideoInfo;
    }

    /**
     * According to index position, to get the corresponding videotextureview of this animation controller.
     */
    public HnTextureView getTargetTextureView(int position) {
        // Null for a position that has not been instantiated yet.
        return (HnTextureView) mPosition2AnimationView.get(position);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent; container.addView below attaches it.
        View switchLayout = inflate.inflate(mPageLayoutRes, null);

        HwScrollView scrollView = switchLayout.findViewById(R.id.scroll_help_layout);

        if (scrollView != null) {
            scrollView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        }

        mVideoLayout = switchLayout.findViewById(R.id.image_layout);
        mVideo = switchLayout.findViewById(R.id.demo_graphic);
        mVideo.setContentDescription((mContext.getString(R.string.video_content_description,
                mContext.getString(R.string.app_name))));
        // Sizing reads mVideoLayout and mVideo, so both must be assigned above first.
        initVideoAndLayoutSize(position);

        mSummary = switchLayout.findViewById(R.id.summary);
        initSummary(position);

        mDesc = switchLayout.findViewById(R.id.description);
        initDescription(position);

        // Read back by getItemPosition to find this page's position.
        switchLayout.setTag(position);
        if (container != null) {
            container.addView(switchLayout);
        }
        return switchLayout;
    }

    /**
     * Judge whether the application is installed.
     */
    public boolean isAppInstalled(Context context) {
        // getPackageInfo throws NameNotFoundException when the package is absent, which yields
        // false, as does a null context.
        if (context != null) {
            try {
                PackageManager mPackageManager = context.getPackageManager();
                mPackageManager.getPackageInfo("com.hihonor.tips", PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Package is not found.");
            }
        } else {
            Log.e(TAG, "Context is null.");
        }
        return false;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object.
        return view == object;
    }

    public void setCurrentPagePosition(int currentPagePosition) {
        this.mCurrentPagePosition = currentPagePosition;
    }

    public void setPageLayoutRes(int layoutid) {
        this.mPageLayoutRes = layoutid;
    }

    /**
     * PageInfo.
     */
    public static class PageInfo {
        /**
         * Parallel to the video array by page position, holding string ids; a zero entry or a
         * missing index hides that text.
         */
        private int[] mSummaries;

        private int[] mDescriptions;

        private boolean mIsSquare;

        /**
         * Raw resource ids, one per page; its length is the page count.
         */
        private int[] mVideoRaws;

        /**
         * When true, resizeTextureViewAndLayout calls adjustScreenHeight and ignores mIsSquare.
         */
        private boolean mIsSetLand = false;

        public int[] getDescriptions() {
            return mDescriptions;
        }

        public boolean getIsSetLand() {
            return mIsSetLand;
        }

        public boolean getIsSquare() {
            return mIsSquare;
        }

        public int[] getSummaries() {
            return mSummaries;
        }

        public int[] getVideoRaws() {
            return mVideoRaws;
        }

        public void setDescriptions(int[] descs) {
            mDescriptions = descs;
        }

        public void setIsLand(boolean isSetLand) {
            mIsSetLand = isSetLand;
        }

        public void setIsSquare(boolean isSquare) {
            mIsSquare = isSquare;
        }

        public void setSummaries(int[] summs) {
            mSummaries = summs;
        }

        public void setVideoRaws(int[] videoRaws) {
            mVideoRaws = videoRaws;
        }
    }
}
