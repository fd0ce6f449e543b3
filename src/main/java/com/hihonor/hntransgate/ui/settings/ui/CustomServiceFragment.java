/*
 * Builds a screen with two grids of services: a single-column list of services already added and a
 * multi-column grid of available services. onCreateView first estimates how many lines the intro
 * text wraps to, then measures a sample item to choose the column count, the paddings and whether
 * the added list must scroll. initView then loads both data lists, creates the add and remove
 * listeners, builds the added list and its adapter, builds the available grid (whose adapter reads
 * the added adapter's data) and attaches drag support. Adding from the grid goes through the added
 * adapter, and removing from the added list updates the grid's adapter and mRightDiyDataList;
 * refreshContent repeats the data and adapter steps in the same order.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.ui.settings.adapter.RightDiyServiceAdapter;
import com.hihonor.hntransgate.ui.settings.adapter.ServiceAdapter;
import com.hihonor.hntransgate.ui.settings.animation.DiyItemTouchHelperCallback;
import com.hihonor.hntransgate.ui.settings.animation.DiyServiceAppItemAnimator;
import com.hihonor.hntransgate.ui.settings.bean.AppExt;
import com.hihonor.hntransgate.ui.settings.bean.ServicesData;
import com.hihonor.hntransgate.ui.settings.listener.DiyAddDataListener;
import com.hihonor.hntransgate.ui.settings.listener.DiyRemoveDataListener;
import com.hihonor.hntransgate.ui.settings.utils.IllustrationUtils;
import com.hihonor.hntransgate.ui.settings.utils.SearchUtils;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.settings.view.AppCategoryItemDecoration;
import com.hihonor.hntransgate.ui.settings.view.BackgroundLayout;
import com.hihonor.hntransgate.ui.settings.view.RightDiyGridLayoutManager;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.TransGateConstants;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper;
import com.hihonor.uikit.hnblurtoppattern.widget.HnBlurHeaderFrameLayout;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 自定义服务卡片fragment
 */
public class CustomServiceFragment extends Fragment {
    private static final String TAG = "CustomServiceFragment";

    /**
     * Used as the added list's column count, its adapter count and the tag key that pairs both
     * lists with the blurred header text in initBlur.
     */
    private static final int NUM_HASADD = 1;

    /**
     * Horizontal padding per item in the available grid, set by calculateWidth and passed to that
     * grid's item decoration.
     */
    private int mItemWidthPadding;

    /**
     * Height of a sample item measured with three text lines, so it reflects the tallest label.
     */
    private int mItemHeight;

    /**
     * Column count of the available grid: 6 in landscape, and 4 down to 1 in portrait, depending
     * on width.
     */
    private int mCount;

    /**
     * Set only in landscape, to 2% of the content width, and used as both side paddings of the
     * available grid; stays 0 in portrait.
     */
    private int mExtraWidthPadding;

    /**
     * Width left after the added column and the margins; initProgressWidth sizes the loading
     * overlay from it.
     */
    private float mWidth;

    private HwRecyclerView mHasAddRecyclerView;

    private ServiceAdapter mAdapter;

    private RightDiyServiceAdapter mRightDiyAdapter;

    /**
     * AppExt entries for the available grid, rebuilt from SearchUtils.mServicesDataList by
     * initData.
     */
    private List mDataList = new ArrayList();

    /**
     * ServicesData entries shown in the added list; initData and updateRightDiyData refill this
     * same instance, and it is handed to RightDiyServiceAdapter.
     */
    private List mRightDiyDataList = new ArrayList();

    private Context mContext;

    private DiyAddDataListener mDiyAddDataListener;

    private DiyRemoveDataListener mDiyRemoveDataListener;

    private HwRecyclerView mRecommendRecyclerView;

    private HnBlurBasePattern mBlurBasePattern;

    private HnBlurHeaderFrameLayout mBlurHeaderFrameLayout;

    private LinearLayout mTextLayout;

    private HwTextView mContentText;

    /**
     * Posted in onCreateView and removed in onDestroy if it has not run yet.
     */
    private ContentTextRunnable mContentTextRunnable;

    private BackgroundLayout mLoadingLinearLayout;

    /**
     * Set to true by calculateWidth when five item heights do not fit the screen; makes the added
     * list scrollable and shrinks its centering area.
     */
    private boolean mIsNeedScroll = false;

    /**
     * Estimated wrapped line count of the intro text; stays 0 if the width check fails and feeds
     * the height budget in calculateWidth.
     */
    private int mTextLines = 0;

    /**
     * Screen height minus the navigation bar height, which is subtracted only in landscape with
     * button navigation.
     */
    private int mScreenHeight;

    /**
     * Display name given to the collect-center entry in both lists; resolved before initView so
     * the adapters see it.
     */
    private String mCollectLabel;

    /**
     * Kept so initDiyTouch can detach the previous helper before attaching a new one on refresh.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Estimates wrapped lines as measured text width divided by the window width minus both side
     * margins, rounded up; for example, 1500 px of text in 1080 − 2×48 = 984 px gives 1.52, which
     * becomes 2. It also stores mContentText for the runnable, and it must run before
     * calculateWidth.
     */
    private void calculateTextLines(View view) {
        mContentText = view.findViewById(R.id.content_text);
        // 测量文字宽度
        if (mContentText.getPaint() != null) {
            float textWidth = mContentText.getPaint().measureText(mContentText.getText().toString());
            // 计算有效宽度（减去两侧边距）
            float availableWidth = IllustrationUtils.getWindowWidth(getActivity()) - 2 * getResources()
                    .getDimension(R.dimen.magic_dimens_max_start);
            // Prevents division by zero; mTextLines then stays 0.
            if (availableWidth == 0) {
                Log.e(TAG, "Calculate text lines width is 0.");
                return;
            }
            // 使用向上取整
            mTextLines = (int) Math.ceil(textWidth / availableWidth);
        }
    }

    /**
     * Inflates a detached remove-item layout and measures it to size both grids. It then picks the
     * column count and paddings for the current orientation and decides whether the added list
     * needs scrolling.
     */
    private void calculateWidth() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.diy_remove_item, null);
        LinearLayout appLayout = layout.findViewById(R.id.diy_app_layout);
        HwTextView textView = appLayout.findViewById(R.id.service_text);
        textView.setLines(3);
        // A measure spec of 0 is UNSPECIFIED, so the item reports its natural wrap size.
        appLayout.measure(0, 0);
        int itemWidth = appLayout.getMeasuredWidth();
        int itemHeight = appLayout.getMeasuredHeight();

        // Width left for the available grid: the window minus one added-list item and five default
        // margins.
        float totalRestWidth = IllustrationUtils.getWindowWidth(getActivity()) - itemWidth
                - 5 * getResources().getDimension(R.dimen.magic_dimens_default_start);

        int navigationHeight = 0;
        if (UiUtils.isHorizontalScreen(mContext)) {
            if (!CommonUtils.isGestureNavigationEnable(getActivity())) {
                navigationHeight = UiUtils.getNavigationHeight(getActivity());
            }
            // With button navigation, the bar takes horizontal space in landscape.
            totalRestWidth -= navigationHeight;
            // 间距按去掉状态栏后的宽度计算，mWidth 不减状态栏高度
            float contentWidth = totalRestWidth - CommonUtils.getStatusBarHeight(mContext);
            mCount = 6;
            // Each of the 6 columns gets 16% of the content width and splits the leftover on both
            // sides; the two 2% side paddings complete 100%. For example, a content width of 1800
            // and an item width of 200 give (288 − 200) / 2 = 44 of padding and 36 of extra
            // padding.
            int left = Math.round((0.16f * contentWidth - itemWidth) / 2);
            mItemWidthPadding = left;
            mExtraWidthPadding = Math.round(0.02f * contentWidth);
        } else {
            mCount = 4;
            int itemTotalWidth = itemWidth * 4;
            float windowWidthPadding = totalRestWidth
                    - getResources().getDimension(R.dimen.magic_dimens_element_horizontal_large_2);
            // Drops columns until they fit, keeping at least one; for example, with 752 available
            // and items 200 wide, 800 does not fit, so the count becomes 3 (600).
            while (mCount > 1 && itemTotalWidth > windowWidthPadding) {
                mCount--;
                itemTotalWidth = mCount * itemWidth;
            }
            // The cast truncates the per-column leftover before the integer halving; for example,
            // (800/3 − 200) = 66.7 becomes 66, and the padding is 33.
            mItemWidthPadding = (int) ((totalRestWidth / mCount) - itemWidth) / 2;
        }
        mWidth = totalRestWidth;
        mItemHeight = itemHeight;
        // Vertical budget: a fixed remaining height plus one body-text height for each intro line.
        float totalHeight = getResources().getDimension(R.dimen.setting_remain_height)
                + getResources().getDimension(R.dimen.magic_text_size_body2) * mTextLines;
        int screenHeight = IllustrationUtils.getScreenHeight(getActivity());
        mScreenHeight = screenHeight - navigationHeight;
        // For example, an item height of 300 needs 1500; with a 2400 screen, a 1000 budget and no
        // navigation bar, only 1400 is left, so scrolling is enabled.
        if (itemHeight * 5 > screenHeight - totalHeight - navigationHeight) {
            mIsNeedScroll = true;
        }
    }

    /**
     * 将查询到的服务数据列表转换为包含额外信息的AppExt列表。
     *
     * @param serviceDataList 服务数据列表
     * @return 转换后的AppExt对象列表
     */
    private ArrayList convertToAppExt(List serviceDataList) {
        ArrayList appExtList = new ArrayList();
        // 检查输入数据
        if (serviceDataList == null || serviceDataList.isEmpty()) {
            Log.w(TAG, "convertToAppExt serviceDataList is null or empty");
            return appExtList;
        }
        // 获取列表大小
        int serviceDataSize = serviceDataList.size();
        // 获取需要隐藏的图标集合
        Set<String> hideAppIconList = CommonUtils.getHideAppIconList(mContext);
        // The first pass counts every null or skipped entry so that each AppExt gets the final
        // list size. For example, with 5 entries where index 1 is null and index 3 is skipped, the
        // size is 3, and indices 0, 2 and 4 get positions 1, 2 and 3.
        int totalSkipCount = 0;
        for (int i = 0; i < serviceDataSize; i++) {
            ServicesData data = (ServicesData) serviceDataList.get(i);
            if (data == null || isSkippedService(data, hideAppIconList)) {
                totalSkipCount++;
            }
        }
        // The second pass derives each position as the index + 1 minus the entries skipped so far.
        int skipCount = 0;
        for (int i = 0; i < serviceDataSize; i++) {
            ServicesData servicesData = (ServicesData) serviceDataList.get(i);
            // 跳过空对象
            if (servicesData == null) {
                skipCount++;
                continue;
            }
            // 跳过指定的服务（并行空间隐藏的服务、节日服务、隐藏图标的服务）
            if (isSkippedService(servicesData, hideAppIconList)) {
                skipCount++;
                Log.w(TAG, "mIsParallelSpaceHide is true,skip adding services");
                continue;
            }
            // 创建AppExt对象并添加到列表
            AppExt appExt = new AppExt(servicesData, i + 1 - skipCount, serviceDataSize - totalSkipCount);
            // AppExt gets the 1-based position among kept entries and the list size minus all
            // skipped and null entries.
            appExtList.add(appExt);
        }
        return appExtList;
    }

    /**
     * Expects non-null data. An entry is skipped when the parallel-space flag is set and its ID
     * matches the fixed ID, when its ID is in the festival list, or when its app icon is in the
     * hide set.
     */
    private boolean isSkippedService(ServicesData servicesData, Set<String> hideAppIconList) {
        return (CustomServiceActivity.mIsParallelSpaceHide && "117419941761646592".equals(
                servicesData.getId())) || TransGateConstants.FESTIVAL_2026_SERVICE_ID_LIST.contains(
                servicesData.getId()) || hideAppIconList.contains(servicesData.getAppIcon());
    }

    /**
     * Does nothing unless the found view is an HnBlurBasePattern and both lists exist. In that
     * case it registers both lists for padding and scroll-linked blur, and it registers the text
     * container as the header for key NUM_HASADD.
     */
    private void initBlur(View view, View blurPatternView) {
        if (!(blurPatternView instanceof HnBlurBasePattern)) {
            return;
        }
        if (mHasAddRecyclerView == null || mRecommendRecyclerView == null) {
            return;
        }
        mTextLayout = view.findViewById(R.id.text_container);
        mBlurHeaderFrameLayout = view.findViewById(R.id.header_framelayout);
        mBlurBasePattern = (HnBlurBasePattern) blurPatternView;
        // Both lists carry the same key as the header that is registered below, so the pattern
        // pairs them with mTextLayout.
        mHasAddRecyclerView.setTag(R.id.content_header_id, NUM_HASADD);
        mRecommendRecyclerView.setTag(R.id.content_header_id, NUM_HASADD);
        mBlurBasePattern.setPaddingForView(mHasAddRecyclerView);
        mBlurBasePattern.setPaddingForView(mRecommendRecyclerView);
        mBlurBasePattern.setClearContentViewPaddingH(true);
        mBlurBasePattern.addFragmentContentHeaderInfo(NUM_HASADD, mTextLayout);
        mBlurHeaderFrameLayout.setBlurBasePattern(mBlurBasePattern);
        mBlurBasePattern.setNeedAvoidHorizontal(false);
        // 绑定可滑动视图与模糊效果
        HnPatternHelper.bindScrollableViews(mRecommendRecyclerView, mHasAddRecyclerView, mBlurBasePattern);
    }

    /**
     * Must run after initRightHasAddRecycler, because initServiceAdapter reads mRightDiyAdapter
     * and setShowViews uses the loading view.
     */
    private void initCommandRecycler(View view) {
        mRecommendRecyclerView = view.findViewById(R.id.recommend_service_recyclerview);
        // 网格布局，列数为mCount
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, mCount);
        mRecommendRecyclerView.setLayoutManager(layoutManager);
        AppCategoryItemDecoration appItemDecoration = new AppCategoryItemDecoration(getActivity(), mCount,
                mItemWidthPadding, mItemHeight, mScreenHeight);
        appItemDecoration.setExtraLeftPadding(mExtraWidthPadding);
        mRecommendRecyclerView.addItemDecoration(appItemDecoration);
        // 关掉默认动画
        mRecommendRecyclerView.setItemAnimator(null);
        if (UiUtils.isHorizontalScreen(mContext)) {
            // Matches the 2% extra padding so the landscape columns span the content width.
            mRecommendRecyclerView.setPadding(mExtraWidthPadding, 0, mExtraWidthPadding, 0);
        }
        initServiceAdapter();
        setShowViews();
    }

    /**
     * The left list is rebuilt on every call. The right list is rebuilt only when the activity
     * supplies a list, keeping entries whose app icon is not hidden; otherwise the previous
     * contents stay, for example those set by updateRightDiyData.
     */
    private void initData() {
        // 左侧默认展示服务列表
        mDataList = convertToAppExt(SearchUtils.mServicesDataList);

        // Assumes that the host activity is CustomServiceActivity.
        CustomServiceActivity activity = (CustomServiceActivity)getActivity();
        if (activity != null && activity.getCustomHispLocalIconInfoList() != null) {
            mRightDiyDataList.clear();
            List hispList = activity.getCustomHispLocalIconInfoList();
            // 右侧diy列表按顺序展示未隐藏的服务
            Set<String> hideAppIconList = CommonUtils.getHideAppIconList(mContext);
            for (Object obj : hispList) {
                ServicesData servicesData = (ServicesData) obj;
                if (!hideAppIconList.contains(servicesData.getAppIcon())) {
                    mRightDiyDataList.add(servicesData);
                }
            }
        }
        Log.i(TAG, "left:" + mDataList.size() + ",right:" + mRightDiyDataList.size());
    }

    /**
     * Detaches any earlier helper so that refreshContent does not stack two drag handlers. The new
     * callback receives the current mRightDiyAdapter, so this must run after initRightAdapter.
     */
    private void initDiyTouch() {
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        DiyItemTouchHelperCallback helperCallback = new DiyItemTouchHelperCallback(mRightDiyAdapter, mHasAddRecyclerView,
                mRecommendRecyclerView);
        itemTouchHelper = new ItemTouchHelper(helperCallback);
        itemTouchHelper.attachToRecyclerView(mHasAddRecyclerView);
        // 设置触摸监听器，处理RecyclerView的滚动和点击事件
        mHasAddRecyclerView.setOnTouchListener(recyclerTouchListener);
    }

    private void initLoadingView(View view) {
        mLoadingLinearLayout = view.findViewById(R.id.loading_layout);
    }

    /**
     * 初始化进度条
     */
    private void initProgressWidth() {
        // Sizes the loading overlay to cover the added list's area; it runs after the first global
        // layout, when the list height is known.
        if (mHasAddRecyclerView == null || mLoadingLinearLayout == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLoadingLinearLayout.getLayoutParams();
        if (UiUtils.isHorizontalScreen(mContext)) {
            params.width = (int)mWidth - UiUtils.getStatusHeight(mContext);
        } else {
            params.width = (int)mWidth;
        }
        // With fewer than 5 children the full list height is used, otherwise the bottom padding is
        // excluded; the top padding is then removed and used as the top margin.
        int diyItemHeight = (mHasAddRecyclerView.getChildCount() < 5) ? mHasAddRecyclerView.getHeight()
                : (mHasAddRecyclerView.getHeight() - mHasAddRecyclerView.getPaddingBottom());
        params.height = diyItemHeight - mHasAddRecyclerView.getPaddingTop();
        params.topMargin = mHasAddRecyclerView.getPaddingTop();
        mLoadingLinearLayout.setLayoutParams(params);
    }

    /**
     * Renames the first collect-center entry, then creates a new adapter on each call, replacing
     * any previous one on the list.
     */
    private void initRightAdapter() {
        for (Object obj : mRightDiyDataList) {
            ServicesData servicesData = (ServicesData) obj;
            if ("com.hihonor.collectcenter".equals(servicesData.getAppIcon())) {
                servicesData.setServiceName(mCollectLabel);
                break;
            }
        }
        mRightDiyAdapter = new RightDiyServiceAdapter(mContext, mRightDiyDataList, mDiyRemoveDataListener);
        mRightDiyAdapter.setCount(NUM_HASADD);
        if (mHasAddRecyclerView != null) {
            mHasAddRecyclerView.setAdapter(mRightDiyAdapter);
        } else {
            Log.e(TAG, "mHasAddRecyclerView is null");
        }
    }

    private void initRightHasAddRecycler(View view) {
        mHasAddRecyclerView = view.findViewById(R.id.has_add_recyclerview);
        // After the normal layout, this manager centers five or more children vertically. When
        // their total height is below the available height, every child moves down by half the
        // leftover minus a vertical margin; for example, (2000 − 1500 − 40) / 2 = 230.
        RightDiyGridLayoutManager layoutManager = new RightDiyGridLayoutManager(mContext, NUM_HASADD) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
                int childCount = getChildCount();
                // With fewer than five children, the normal layout is kept.
                if (childCount < 5) {
                    return;
                }
                // The available height also drops by the default end margin when the list scrolls.
                int availableHeight = mScreenHeight - getPaddingTop();
                availableHeight = mIsNeedScroll ? availableHeight - (int)mContext.getResources()
                        .getDimension(R.dimen.magic_dimens_default_end) : availableHeight;
                int totalHeight = 0;
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child != null) {
                        totalHeight += child.getMeasuredHeight();
                    }
                }
                // 如果总高度小于可用高度，居中放置Item
                if (totalHeight < availableHeight) {
                    int left = 0;
                    int top = 0;
                    int right = 0;
                    int bottom = 0;
                    int space = availableHeight - totalHeight;
                    int topOffset = (space - (int)mContext.getResources().getDimension(
                            R.dimen.magic_dimens_element_vertical_large)) / 2;
                    // A zero or negative offset leaves the children where they are.
                    if (topOffset > 0) {
                        for (int i = 0; i < childCount; i++) {
                            View child = getChildAt(i);
                            if (child != null) {
                                left = child.getLeft();
                                top = child.getTop();
                                right = child.getRight();
                                bottom = child.getBottom();
                                child.layout(left, top + topOffset, right, bottom + topOffset);
                            }
                        }
                    }
                }
            }
        };
        // Creates the adapter before initCommandRecycler, which reads its service data.
        initRightAdapter();
        int topDecoration = (int)getResources().getDimension(R.dimen.magic_dimens_listcard_middle);
        AppCategoryItemDecoration appItemDecoration = new AppCategoryItemDecoration(mContext, NUM_HASADD,
                topDecoration, mItemHeight, mScreenHeight);
        // Unless isWhatEquipment returns 2 or scrolling is needed, the list stays fixed and the
        // header text gets a bottom margin; otherwise the layout manager allows scrolling.
        if (UiUtils.isWhatEquipment(mContext) != 2 && !mIsNeedScroll) {
            // 设置底部间距并关闭滚动
            LinearLayout hasAddTextLayout = view.findViewById(R.id.has_add_layout);
            RelativeLayout.LayoutParams hasAddParams = (RelativeLayout.LayoutParams)hasAddTextLayout.getLayoutParams();
            hasAddParams.bottomMargin = (int)mContext.getResources().getDimension(
                    R.dimen.magic_dimens_default_end);
            hasAddTextLayout.setLayoutParams(hasAddParams);
            appItemDecoration.setHasRecyclerScroll(false);
        } else {
            layoutManager.setIsCanScroll(true);
            appItemDecoration.setHasRecyclerScroll(true);
        }
        mHasAddRecyclerView.addItemDecoration(appItemDecoration);
        mHasAddRecyclerView.setLayoutManager(layoutManager);
        mHasAddRecyclerView.setItemAnimator(new DiyServiceAppItemAnimator());
        // 禁用嵌套滑动
        mHasAddRecyclerView.setNestedScrollingEnabled(false);
        // Reads back the animator set above; turning off change animations leaves only the custom
        // add and remove animations.
        SimpleItemAnimator animator = (SimpleItemAnimator)mHasAddRecyclerView.getItemAnimator();
        if (animator != null) {
            // 关闭默认的动画
            animator.setSupportsChangeAnimations(false);
        }
        // 在视图完成第一次布局后，调用初始化进度条的方法
        mHasAddRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the overlay is sized only once.
                        mHasAddRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // 初始化进度条
                        initProgressWidth();
                    }
                });
    }

    /**
     * Applies the same label rename to the AppExt entries. It passes the added adapter's service
     * data so the grid can relate its items to the added ones, so mRightDiyAdapter must already
     * exist.
     */
    private void initServiceAdapter() {
        for (Object obj : mDataList) {
            AppExt appExt = (AppExt) obj;
            if ("com.hihonor.collectcenter".equals(appExt.getFastapp().getAppIcon())) {
                appExt.getFastapp().setServiceName(mCollectLabel);
                break;
            }
        }
        mAdapter = new ServiceAdapter(mContext, mDataList, mRightDiyAdapter.getServiceData(), mDiyAddDataListener);
        mAdapter.setCount(mCount);
        if (mRecommendRecyclerView != null) {
            mRecommendRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Order matters: the data first, then the listeners the adapters receive, then the loading
     * view that setShowViews needs, then the added list before the grid, and drag support last.
     */
    private void initView(View view) {
        initData();
        updateDataList();
        initLoadingView(view);
        initRightHasAddRecycler(view);
        initCommandRecycler(view);
        initDiyTouch();
    }

    /**
     * 设置视图显示
     */
    private void setShowViews() {
        // 适配器有数据时显示推荐列表，否则显示加载视图
        if (mAdapter != null && !mAdapter.getData().isEmpty()) {
            // 轻应用数据存在
            mLoadingLinearLayout.setVisibility(View.GONE);
            mRecommendRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // 当前加载视图
            if (mLoadingLinearLayout == null) {
                return;
            }
            mLoadingLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates both listeners; it must run before the adapters are built, because they receive the
     * listeners at construction.
     */
    private void updateDataList() {
        mDiyRemoveDataListener = servicesData -> {
            if (servicesData == null) {
                Log.w(TAG, "mDiyRemoveDataListener data is null");
                return;
            }
            AccessibilityUtils.announceStr(getView(), getString(R.string.delete_custom_service,
                    servicesData.getServiceName()));
            mAdapter.onDiyItemRemoved(servicesData);
            // Removes the first equal entry; false means it was not in the list and is only
            // logged.
            boolean result = mRightDiyDataList.remove(servicesData);
            Log.i(TAG, "mDiyRemoveDataListener " + servicesData.getServiceName() + "," + result);
        };
        mDiyAddDataListener = data -> {
            if (data == null) {
                Log.w(TAG, "mDiyAddDataListener data is null");
                return false;
            } else {
                int result = mRightDiyAdapter.onDiyFastAppAdd(data);
                // Only a result of 1 counts as added; any other value is reported as a failure.
                if (result == 1) {
                    Log.i(TAG, "Add to diy success:" + data.getServiceName());
                    return true;
                }
                Log.w(TAG, "Add to diy failed:" + data.getServiceName());
                return false;
            }
        };
    }

    private View.OnTouchListener recyclerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view == null || event == null) {
                Log.e(TAG, "onTouch: view or event is null");
                return false;
            }
            int action = event.getAction();
            // 处理事件取消或抬起的情况
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                // 启用RecyclerView的过滚动效果
                mHasAddRecyclerView.enableOverScroll(true);
                // 如果适配器存在，设置其可点击状态为true
                if (mAdapter != null) {
                    mAdapter.setIsClickable(true);
                }
            }
            // 返回false，不处理后续事件
            return false;
        }
    };

    /**
     * 获取右侧diy Adapter
     *
     * @return 适配器
     */
    public RightDiyServiceAdapter getRightAdapter() {
        // Returns null before the views are created.
        if (mHasAddRecyclerView != null) {
            return (RightDiyServiceAdapter)mHasAddRecyclerView.getAdapter();
        }
        return null;
    }

    /**
     * 获取左侧Adapter
     *
     * @return 适配器
     */
    public ServiceAdapter getServiceAdapter() {
        // Returns the available grid's adapter once the views are created, and null before that.
        if (mHasAddRecyclerView != null) {
            return (ServiceAdapter)mRecommendRecyclerView.getAdapter();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() == null) {
            Log.e(TAG, "onCreateView: The activity is null ");
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // Stores the application context, which is used for resources, adapters and decorations.
        mContext = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        calculateTextLines(view);
        calculateWidth();
        // Falls back to the packaged string when no universal name is found.
        mCollectLabel = HispInfoManager.getUniversalServiceName("com.hihonor.collectcenter", mContext);
        if (TextUtils.isEmpty(mCollectLabel)) {
            mCollectLabel = mContext.getString(R.string.collect_label);
        }
        initView(view);
        // The blur pattern view is looked up from the container's root; with no container, the
        // activity is recreated instead.
        if (container != null) {
            View viewTmp = container.getRootView().findViewById(R.id.hn_blur_pattern);
            initBlur(view, viewTmp);
        } else {
            getActivity().recreate();
        }
        if (mContentText != null) {
            mContentTextRunnable = new ContentTextRunnable(mContentText, mContext);
            // Posted so that it runs after layout, when the text height can be read.
            mContentText.post(mContentTextRunnable);
        }
        return view;
    }

    /**
     * 在Fragment销毁时调用
     */
    @Override
    public void onDestroy() {
        // 调用父类的销毁方法
        super.onDestroy();
        // 如果mContentText不为空，则移除内容文本的回调
        if (mContentText != null) {
            // Drops the runnable if it is still pending.
            mContentText.removeCallbacks(mContentTextRunnable);
        }
    }

    /**
     * 刷新界面
     */
    public void refreshContent() {
        Log.i(TAG, "refreshContent");
        initData();
        initRightAdapter();
        initServiceAdapter();
        setShowViews();
        initDiyTouch();
    }

    /**
     * Replaces the contents in place without touching the adapters; a later initData overwrites
     * them whenever the activity supplies its own list.
     */
    public void updateRightDiyData(List rightDiyData) {
        mRightDiyDataList.clear();
        mRightDiyDataList.addAll(rightDiyData);
    }

    /**
     * HwTextView的Runnable对象，用于获取行数并添加监听器
     */
    public class ContentTextRunnable implements Runnable {
        // 声明一个HwTextView类型的成员变量，用于控制文本显示
        private HwTextView mContentText;

        private Context mContext;

        // 构造函数，接收HwTextView对象和上下文
        public ContentTextRunnable(HwTextView contentText, Context context) {
            this.mContentText = contentText; // 初始化HwTextView对象
            mContext = context;
        }

        /**
         * 实现Runnable接口的run方法
         */
        @Override
        public void run() {
            // Collapses the intro text when it is taller than a third of the screen, or taller
            // than half the screen in landscape, and makes it toggle on click.
            int screenHeight = mContentText.getResources().getDisplayMetrics().heightPixels;
            boolean isLand = CommonUtils.isLandScape(mContext);
            if (mContentText.getHeight() > screenHeight / 3
                    || (isLand && mContentText.getHeight() > screenHeight / 2)) {
                // The collapsed limit is 2 lines in landscape and 3 in portrait, the same values
                // the click handler restores.
                int maxLines = isLand ? 2 : 3;
                mContentText.setMaxLines(maxLines);
                mContentText.setEllipsize(TextUtils.TruncateAt.END);
                mContentText.setOnClickListener(new View.OnClickListener() {
                    // Each listener keeps its own state, starting collapsed to match the limit
                    // just set.
                    boolean isExpanded = false; // 状态变量，用于保存当前文本显示状态

                    @Override
                    public void onClick(View v) {
                        // 根据当前状态切换文本的显示方式
                        if (isExpanded) {
                            // 如果文本已展开，则收起为限定行数并显示省略号
                            mContentText.setMaxLines(isLand ? 2 : 3);
                            mContentText.setEllipsize(TextUtils.TruncateAt.END);
                        } else {
                            // 如果文本未展开，则设置为最大行数并取消省略号显示
                            mContentText.setMaxLines(Integer.MAX_VALUE);
                            mContentText.setEllipsize(null);
                            // When the text expands, the added list scrolls back to its first
                            // item.
                            mHasAddRecyclerView.scrollToPosition(0);
                        }
                        isExpanded = !isExpanded;
                    }
                });
            }
        }
    }
}
