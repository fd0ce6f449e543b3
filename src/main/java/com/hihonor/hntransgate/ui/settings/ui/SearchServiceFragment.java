/*
 * Shows the service search results as a five-column grid, with a placeholder layout when nothing
 * matches. The host passes in the services already chosen through setDiyList, and each new query
 * through setSearchDataList. That method turns the raw services into AppExt position records,
 * dropping nulls and hidden entries, and then builds a new SearchServiceAdapter over
 * mSearchDataList, mDiyList and the query. onCreateView must run before either setter: it sets the
 * context, measures the item padding before the grid decoration is created, and hooks the views
 * into the blur pattern found in the window's root view. getSearchAddList reads the chosen list
 * back from the adapter and falls back to mDiyList.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.adapter.SearchServiceAdapter;
import com.hihonor.hntransgate.ui.settings.bean.AppExt;
import com.hihonor.hntransgate.ui.settings.bean.ServicesData;
import com.hihonor.hntransgate.ui.settings.utils.IllustrationUtils;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.settings.view.SearchItemDecoration;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.TransGateConstants;
import com.hihonor.uikit.hnblurbasepattern.widget.BottomInsetsHeightCallback;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper;
import com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 搜索服务的Fragment
 */
public class SearchServiceFragment extends Fragment {
    private static final String TAG = "SearchServiceFragment";

    // 当前页面布局
    private View mFragmentView;

    // 上下文
    private Context mContext;

    // item左右padding
    private int mPadding;

    // 没有数据页面
    private LinearLayout mNoResultLayout;
    /**
     * Shown when a query has matches; setSearchDataList always sets it to the opposite visibility
     * of mNoResultLayout.
     */
    private LinearLayout mHasResultLayout;

    // 去面板显示的是现在全部的数据，包含去掉应用的的数据
    private List mSearchDataList = new ArrayList<>();

    //已经添加和新添加的服务列表
    private List mDiyList = new ArrayList<>();

    /**
     * The last non-empty query, passed to the adapter; an empty query leaves it unchanged.
     */
    private String mSearchText;

    private HwRecyclerView mSearchRecycler;

    /**
     * Set only when the window root holds an HnBlurBasePattern; otherwise it stays null.
     */
    private HnBlurBasePattern mBlurBasePattern;

    //转换要显示的数据列表，新增index和最大值
    private ArrayList convertToAppExt(List serviceDataList) {
        ArrayList newAppExtArrayList = new ArrayList();
        // Always returns a mutable list and never null, so the caller can addAll the result
        // directly.
        if (serviceDataList == null || serviceDataList.isEmpty()) {
            Log.w(TAG, "convertToAppExt serviceDataList is null or empty");
            return newAppExtArrayList;
        }
        int serviceCount = serviceDataList.size();
        int specialServiceCount = 0;
        // The hidden-icon set is read once per conversion; any entry whose icon is in it is
        // skipped.
        Set<String> customHideIconList = CommonUtils.getHideAppIconList(mContext);
        for (int index = 0; index < serviceCount; index++) {
            ServicesData appData = (ServicesData) serviceDataList.get(index);
            // Null entries are dropped and added to specialServiceCount, so they use up no
            // position number.
            if (appData == null) {
                // 跳过空对象
                specialServiceCount++;
                continue;
            }
            // Festival ids and user-hidden icons are skipped like nulls, so later entries close
            // the gap in the numbering.
            if (TransGateConstants.FESTIVAL_2026_SERVICE_ID_LIST.contains(appData.getId())
                    || customHideIconList.contains(appData.getAppIcon())) {
                specialServiceCount++;
                Log.w(TAG, "skip adding special service id");
                continue;
            }
            AppExt appExt = new AppExt(appData, index + 1 - specialServiceCount,
                    serviceCount - specialServiceCount);
            newAppExtArrayList.add(appExt);
        }
        return newAppExtArrayList;
    }

    private void initBlur(View rootView) {
        // Does nothing unless the root is a blur pattern and initRecyclerView has already set
        // mSearchRecycler. It pads both the grid and the placeholder for the blur bars and ties
        // the grid's scrolling to the pattern.
        if (rootView instanceof HnBlurBasePattern && mSearchRecycler != null) {
            mBlurBasePattern = (HnBlurBasePattern) rootView;

            mBlurBasePattern.setPaddingForView(mSearchRecycler);
            mBlurBasePattern.setPaddingForView(mNoResultLayout);
            HnPatternHelper.bindRecyclerView(mSearchRecycler, mBlurBasePattern);
            // In portrait only, the keyboard callback sets the placeholder's bottom margin to the
            // IME height so it stays above the keyboard; the other two callbacks do nothing.
            if (!UiUtils.isHorizontalScreen(mContext)) {
                BottomInsetsHeightCallback mBottomInsetsHeightCallback = new BottomInsetsHeightCallback() {
                    @Override
                    public void onTotalBottomHeightReceived(int totalHeight) {
                    }

                    @Override
                    public void onNavigationHeightReceived(int bottomNavigationHeight) {
                    }

                    @Override
                    public void onKeyboardHeightReceived(int imeHeight) {
                        ViewGroup.LayoutParams layoutParams = mNoResultLayout.getLayoutParams();
                        // Only margin layout params can carry a bottom margin; any other params
                        // leave the placeholder unchanged.
                        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = imeHeight;
                            mNoResultLayout.setLayoutParams(layoutParams);
                        }
                    }
                };
                mBlurBasePattern.setBottomInsetsHeightCallback(mBottomInsetsHeightCallback);
            }
        }
    }

    /**
     * 计算每个图标的padding，需要将编辑页面和去面板的图标布局一致
     */
    private void initPadding() {
        // A single item is inflated unattached and measured with MeasureSpec 0, which is
        // UNSPECIFIED mode, to get its natural width.
        View item = getLayoutInflater().inflate(R.layout.icon_text_layout, null);
        LinearLayout linearLayout = item.findViewById(R.id.item_layout);
        linearLayout.measure(0, 0);
        int measuredWidth = linearLayout.getMeasuredWidth();
        // The usable width is the window width minus the start margin dimension on both sides.
        float windowWidth = IllustrationUtils.getWindowWidth(getActivity()) - getResources().getDimension(R.dimen.magic_dimens_default_start) * 2;
        // On a phone in landscape with button navigation, the navigation bar also takes width from
        // the row.
        if (UiUtils.isPhoneHorizontalScreen(mContext) && !CommonUtils.isGestureNavigationEnable(getActivity())) {
            windowWidth = windowWidth - UiUtils.getNavigationHeight(getActivity());
        }
        // For example, with 1000 px usable and a 120 px item: 1000 / 5 = 200, so 80 px is spare
        // and mPadding is 40 on each side. The divisor must match the grid's span count.
        float divResult = windowWidth / (float) 5;
        int paddingTotal = Math.round(divResult) - measuredWidth;
        mPadding = Math.round(paddingTotal / (float) 2);
    }

    /**
     * 初始化recyclerview
     *
     * @param view 当前页面布局
     */
    private void initRecyclerView(View view) {
        mSearchRecycler = view.findViewById(R.id.search_recycler);
        // Five columns, which must match the divisor in initPadding.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 5);
        mSearchRecycler.setLayoutManager(gridLayoutManager);
        // 取消item的动画效果
        mSearchRecycler.setItemAnimator(null);
        // The decoration takes mPadding by value, so initPadding must run first, as initView
        // orders it.
        SearchItemDecoration itemDecoration = new SearchItemDecoration(mContext, mPadding);
        mSearchRecycler.addItemDecoration(itemDecoration);
    }

    private void initView(View fragmentView) {
        mNoResultLayout = fragmentView.findViewById(R.id.search_no_result_layout);
        mHasResultLayout = fragmentView.findViewById(R.id.search_has_result_layout);
        initPadding();
        initRecyclerView(fragmentView);
    }


    /**
     * If no adapter exists yet (no non-empty query has run) or the adapter's list is empty, this
     * returns mDiyList.
     */
    public List getSearchAddList() {
        List addList = new ArrayList<>();
        if (mSearchRecycler.getAdapter() != null) {
            addList = ((SearchServiceAdapter) mSearchRecycler.getAdapter()).getRightDiyAppListInSearch();
        }
        if (addList.isEmpty()) {
            return mDiyList;
        }
        return addList;
    }

    public SearchServiceFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without an activity no view is created and mFragmentView stays null.
        if (getActivity() == null) {
            Log.e(TAG, "onCreateView: The activity is null ");
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // Inflate the layout for this fragment
        mFragmentView = inflater.inflate(R.layout.fragment_search, container, false);
        // Keeps the application context rather than the activity; the adapter and the padding
        // checks use it.
        mContext = getActivity().getApplicationContext();
        initView(mFragmentView);
        // The blur pattern is looked up from the whole window's root, not from this fragment's own
        // layout.
        View rootView = container.getRootView();
        initBlur(rootView.findViewById(R.id.hn_blur_pattern));
        return mFragmentView;
    }

    public void setDiyList(List diyList) {
        mDiyList = diyList;
    }

    /**
     * An empty query hides the whole fragment and keeps the previous results, adapter and query.
     */
    public void setSearchDataList(String searchText, List searchDataList) {
        if (searchText.isEmpty()) {
            Log.d(TAG, "Search text is null");
            mFragmentView.setVisibility(View.GONE);
            return;
        } else {
            mFragmentView.setVisibility(View.VISIBLE);
        }
        mSearchText = searchText;
        ArrayList<AppExt> newSearchList = new ArrayList<>();
        // A null list is treated the same as no matches.
        if (searchDataList != null) {
            newSearchList = convertToAppExt(searchDataList);
        }
        mSearchDataList.clear();
        mSearchDataList.addAll(newSearchList);
        // With no matches only the visibilities change; the old adapter stays attached to the
        // hidden grid.
        if (mSearchDataList.isEmpty()) {
            mNoResultLayout.setVisibility(View.VISIBLE);
            mHasResultLayout.setVisibility(View.GONE);
        } else {
            mNoResultLayout.setVisibility(View.GONE);
            mHasResultLayout.setVisibility(View.VISIBLE);
            // Each query with matches gets a new adapter instead of notifying the old one.
            SearchServiceAdapter searchServiceAdapter = new SearchServiceAdapter(mContext, mSearchDataList, mDiyList
                    , mSearchText);
            mSearchRecycler.setAdapter(searchServiceAdapter);
        }
    }
}
