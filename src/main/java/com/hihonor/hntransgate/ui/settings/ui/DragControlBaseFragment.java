/*
 * Lets the user turn drag support on or off for the whole feature and for each app, and filter the
 * app list with a search box. The presenter loads the apps into mTotalList through
 * updateAppControlList. A per-app toggle arrives in onCheckedChangedListener, which updates
 * mTotalList and posts a message. SwitchHandler handles that message on the main looper, and doMsg
 * calls the content recognizer service to enable or disable drag for the packages, then reports
 * the change. Search text flows through onQueryTextChange to updateSearchList and displayResult.
 * mIsDisplaySearchResult decides whether the full-list adapter or the search adapter is bound to
 * the list view. onCreate must run before onCreateView, because the view setup relies on the
 * presenter and context it sets.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hncontentrecognizer.IHnContentRecognizerManagerService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.ListView;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.adapter.AppControlAdapter;
import com.hihonor.hntransgate.ui.settings.adapter.AppControlPresenter;
import com.hihonor.hntransgate.ui.settings.adapter.AppControlSearchAdapter;
import com.hihonor.hntransgate.ui.settings.adapter.DragAppController;
import com.hihonor.hntransgate.ui.settings.listener.IAppControlView;
import com.hihonor.hntransgate.ui.settings.listener.SwitchCallBack;
import com.hihonor.hntransgate.ui.settings.utils.NotchUtils;
import com.hihonor.hntransgate.ui.settings.utils.SearchUtils;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.settings.view.ChildAppItemInfo;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurCallBack;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurMaskContainer;
import com.hihonor.uikit.hnblurbasepattern.widget.HnBlurTopContainer;
import com.hihonor.uikit.hnblurbasepattern.widget.HnPatternHelper;
import com.hihonor.uikit.hnblurcontentinterface.widget.HnSearchCeilingListener;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwprogressbar.widget.HwProgressBar;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DragControlBaseFragment extends Fragment implements IAppControlView,
        SearchView.OnQueryTextListener, SwitchCallBack {
    private static final String TAG = "DragControlBaseFragment";

    /**
     * Bundle keys shared by onCheckedChangedListener, which writes the message, and doMsg, which
     * reads it back.
     */
    private static final String KEY_PACKAGE_LIST = "packageList";

    private static final String KEY_PACKAGE_NAME = "packageName";

    /**
     * Package name reported as the event subject when the main switch changes, as opposed to a
     * single app's package.
     */
    private static final String HN_DOCK_BAR = "com.hihonor.hndockbar";

    /**
     * Message "what" value that doMsg acts on; doMsg ignores any other value.
     */
    private static final int CHANGE_DRAG_STATUS = 100;

    private AppControlAdapter mAppControlAdapter = null;

    private AppControlSearchAdapter mAppControlSearchAdapter = null;

    private Context mContext = null;

    private HwProgressBar mProgressBar = null;

    private FrameLayout mListLayout = null;

    private View mEmptyView = null;

    private HwTextView mEmptyText = null;

    private View mListContainer = null;

    private AppControlPresenter mAppControlPresenter = null;

    private SwitchHandler mHandler;

    /**
     * Set by initViews from the adapter and by the main switch listener; it controls whether the
     * search view is enabled and whether the loading spinner may appear.
     */
    private boolean mIsDisplaySearchView = false;
    /**
     * Selects the adapter that notifyAdapter feeds and that setViewVisibility binds: the search
     * adapter when true, the main adapter when false.
     */
    private boolean mIsDisplaySearchResult = false;
    private boolean mIsDragOpen;
    /**
     * Raw lists holding ChildAppItemInfo entries. mTotalList is the full list from the presenter,
     * and mResultList is the filtered subset rebuilt on every search.
     */
    private List mResultList = new ArrayList();
    private List mTotalList = new ArrayList();
    private LinearLayout mAnimationViewContainer;
    private com.hihonor.android.widget.SearchView mSearchView;
    private LinearLayout mSearchViewHolder;
    private HnBlurTopContainer mTopContainer;
    private HnBlurBasePattern mBasePattern;
    private HnBlurMaskContainer mMaskLayer;
    private ListView mAllAppControlListView;
    private EditText mEditText;
    private HwImageView mBackImage;
    private RelativeLayout rlHasNo;
    private HwToolbar mToolbar;

    /**
     * Returns false without touching the adapter or the views when there is no data yet. Otherwise
     * it returns true, even when nothing matches. For example, with three apps and a query that
     * matches one app name, mResultList ends up with one entry and the list stays visible. With no
     * match, the list is empty and setViewVisibility shows the no-result view.
     */
    private boolean displayResult(String query) {
        mResultList.clear();
        if (mTotalList.size() == 0) {
            return false;
        }

        for (ChildAppItemInfo itemInfo : (List<ChildAppItemInfo>) mTotalList) {
            if (SearchUtils.searchResult(query, itemInfo.getAppName())) {
                mResultList.add(itemInfo);
            }
        }

        notifyAdapter(mResultList);
        setViewVisibility(mResultList);
        return true;
    }

    /**
     * Runs on the main looper through SwitchHandler. packageList is null when the sender's list
     * was not an ArrayList, because onCheckedChangedListener then leaves that key out of the
     * bundle.
     */
    private void doMsg(Message msg) {
        List<String> packageList = null;
        if (msg == null) {
            return;
        }

        if (msg.what == CHANGE_DRAG_STATUS) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }

            String errorStr = "RemoteException .";
            packageList = bundle.getStringArrayList(KEY_PACKAGE_LIST);
            String packageName = bundle.getString(KEY_PACKAGE_NAME);
            boolean isChecked = bundle.getBoolean("isChecked");
            Log.i(TAG, packageName + " : " + packageList + " : " + isChecked);
            try {
                IHnContentRecognizerManagerService hnContentRecognizerManagerService =
                        DragAppController.getContentRecognizerManagerService();
                // Without the service, no drag change is made and no event is reported.
                if (hnContentRecognizerManagerService == null) {
                    Log.w(TAG, "doMsg: IHnContentRecognizerManagerService is null");
                    return;
                }

                if (isChecked) {
                    boolean result = hnContentRecognizerManagerService.enableSupportDrag(packageList);
                    Log.i(TAG, "doMsg: set drag result " + result);
                } else {
                    boolean result = hnContentRecognizerManagerService.disableSupportDrag(packageList);
                    Log.i(TAG, "doMsg: set drag result " + result);
                }
                // The event encodes enabled as 1 and disabled as 0.
                int status = isChecked ? 1 : 0;
                reportDragStatusEvent(mContext, packageName, status);
                // The success path returns here, so the error log below is reached only after one
                // of the caught exceptions.
                return;
            } catch (IllegalArgumentException e) {
                errorStr = "IllegalArgumentException .";
            } catch (RemoteException e) {
                // No need to process.
            }
            Log.e(TAG, errorStr);
        }
    }

    private void hideMaskLayer() {
        mMaskLayer.setVisibility(View.GONE);
    }

    /**
     * When drag is off, the search box is dimmed to 38% opacity and its text field can neither be
     * edited nor take focus.
     */
    private void hideOrShowSearchView(boolean isShow) {

        if (isShow) {
            ((View) mSearchView).setAlpha(1.0f);
            mEditText.setEnabled(true);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
        } else {
            ((View) mSearchView).setAlpha(0.38f);
            mEditText.setEnabled(false);
            mEditText.setFocusable(false);
            mEditText.setFocusableInTouchMode(false);
        }
    }

    /**
     * The Up button's accessibility text comes from the framework's string, looked up by its
     * resource name. The navigation icon reuses the drawable of the layout's back image view.
     */
    private void initActionBar(View view) {
        mToolbar = view.findViewById(R.id.blur_toolbar);
        if (mToolbar == null || getActivity() == null || getActivity().getWindow() == null) {
            Log.w(TAG, "initActionBar fail not get toolbar or window ");
            return;
        }
        String navigation = this.getString(this.getResources()
                .getIdentifier("@android:string/action_bar_up_description",
                        "string", "android"));
        mToolbar.setNavigationContentDescription(navigation);
        mToolbar.setTitle(R.string.drag_app_manager);
        mBackImage = view.findViewById(R.id.blur_search_back_img);
        mToolbar.setNavigationIcon(mBackImage.getDrawable());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping Up finishes the hosting activity rather than popping the fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * The original backgrounds are captured before the callback is registered so that
     * topBlurDisabled can restore them. topBlurEnabled swaps in transparent backgrounds so the
     * blur shows through the toolbar and search view.
     */
    private void initBlur() {
        Drawable drawable = mToolbar.getBackground();
        final Drawable finalSearchDrawable =
                ((View) mSearchView).getBackground();
        mBasePattern.setBlurCallBack(new HnBlurCallBack() {
            @Override
            public void bottomBlurDisabled() {
            }

            @Override
            public void bottomBlurEnabled() {
            }

            @Override
            public void topBlurDisabled() {
                mToolbar.setBackground(drawable);
                ((View) mSearchView).setBackground(finalSearchDrawable);
            }

            @Override
            public void topBlurEnabled() {
                mToolbar.setBackground(new ColorDrawable(Color.TRANSPARENT));
                ((View) mSearchView).setBackground(new ColorDrawable(Color.TRANSPARENT));
            }
        });
        // Rebinds the adapter that matches the current search mode before the list view is bound
        // to the blur pattern in setSearchAnimation.
        mAllAppControlListView.setAdapter(mIsDisplaySearchResult
            ? mAppControlSearchAdapter : mAppControlAdapter);
        setSearchAnimation();
    }

    private void initSearchView(View view) {
        mSearchView = (com.hihonor.android.widget.SearchView) view.findViewById(R.id.blur_hwsearchview);
        mEditText = mSearchView.getSearchSrcTextView();
        ((SearchView) mSearchView).setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        ((SearchView) mSearchView).setOnQueryTextListener(this);

        ((View) mSearchView).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Sizes the placeholder holder to the search view's measured height, so the layout
            // below keeps its offset. The listener removes itself after the first layout pass
            // whether or not the height was positive, so a zero height is never retried.
            public void onGlobalLayout() {
                boolean isReadyToRequerstLayout = ((View) mSearchView).getMeasuredHeight() > 0;
                if (isReadyToRequerstLayout) {
                    mSearchViewHolder.getLayoutParams().height = ((View) mSearchView).getMeasuredHeight();
                    mSearchViewHolder.requestLayout();
                }
                ((View) mSearchView).getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void initViewPager() {
        // Only when UiUtils.isWhatEquipment returns 2 is the adapter's animation view placed
        // beside the list, at index 0 with weight 1. The existing second child also gets weight 1,
        // so the two share the width equally. An existing first child is removed before adding, so
        // repeated calls keep the [animation, list] layout instead of stacking copies. For any
        // other value, an extra first child is removed, leaving only the list.
        if (UiUtils.isWhatEquipment(mContext) == 2) {
            View view = mAppControlAdapter.getAnimationView();
            LinearLayout.LayoutParams paramsOld = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            if (mAnimationViewContainer != null) {
                if (mAnimationViewContainer.getChildCount() > 1) {
                    mAnimationViewContainer.removeViewAt(0);
                }
                mAnimationViewContainer.addView(view, 0, paramsOld);
                if (mAnimationViewContainer.getChildAt(1) != null) {
                    mAnimationViewContainer.getChildAt(1).setLayoutParams(params);
                }
            }
        } else if (mAnimationViewContainer != null &&
                (mAnimationViewContainer.getChildCount() > 1)) {
            mAnimationViewContainer.removeViewAt(0);
        }
    }

    /**
     * Called with the blur pattern as its root, both from onCreateView and again on each
     * configuration change. Each call builds new instances of both adapters and binds the main
     * one. It then reads the main switch state back from the adapter to enable or dim the search
     * box.
     */
    private void initViews(View view) {
        if (view == null) {
            return;
        }

        mListContainer = view.findViewById(R.id.ll_list_container);
        mListLayout = mListContainer.findViewById(R.id.app_list_layout);
        mAllAppControlListView = mListContainer.findViewById(R.id.lv_listview);
        mEmptyView = mListContainer.findViewById(R.id.no_control_app_stub);
        mEmptyText = mListContainer.findViewById(R.id.empty_text);
        mAppControlAdapter = new AppControlAdapter(mContext, this);
        mAppControlAdapter.setListener(mMainSwitchListener);
        mAppControlSearchAdapter = new AppControlSearchAdapter(mContext, this);
        mAllAppControlListView.setAdapter(mAppControlAdapter);

        initViewPager();
        mIsDragOpen = mAppControlAdapter.isDragSwitchOpen();
        hideOrShowSearchView(mIsDragOpen);
    }

    /**
     * Pushes the given data to whichever adapter the current search mode selects.
     */
    private void notifyAdapter(List itemInfoList) {
        if (!mIsDisplaySearchResult) {
            mAppControlAdapter.setDataList(itemInfoList);
        } else {
            mAppControlSearchAdapter.setDataList(itemInfoList);
        }
    }

    /**
     * Uses the same equipment check as initViewPager. It removes the animation view when there are
     * no apps to show beside it.
     */
    private void removeAnimationView() {
        if (UiUtils.isWhatEquipment(mContext) == 2 &&
                (mAnimationViewContainer.getChildCount() > 1)) {
            mAnimationViewContainer.removeViewAt(0);
        }
    }

    /**
     * The reported values are, in order, the package name and the 0/1 status; the event id is
     * fixed.
     */
    private void reportDragStatusEvent(Context context, String packName, int status) {
        List values = new ArrayList();
        values.add(packName);
        values.add(status);
        int eventId = 991330046;
        HiViewReport.reportData(context, eventId, values);
    }

    /**
     * Pressing back inside the search ceiling clears the query text and rebinds the full-list
     * adapter before the pattern's default handling runs.
     */
    private void setSearchAnimation() {
        HnPatternHelper.bindListView(mAllAppControlListView, mBasePattern);
        mBasePattern.setSearchCeilingAnim(true, mAllAppControlListView, new HnSearchCeilingListener() {
            @Override
            public void maskLayoutOnClick(View v) {
                HnSearchCeilingListener.super.maskLayoutOnClick(v);
            }

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                HnSearchCeilingListener.super.onFocusChange(v, hasFocus);
            }

            @Override
            public void searchBackOnClick(View v) {
                mEditText.setText("");
                mAllAppControlListView.setAdapter(mAppControlAdapter);
                HnSearchCeilingListener.super.searchBackOnClick(v);
            }
        });
    }

    /**
     * An empty list is handled in two ways. Outside search mode, the list and the search box are
     * hidden, the rl_has_no layout and the mask are shown, and mEmptyView stays hidden. In search
     * mode, the search box stays usable and mEmptyView shows the no-result text while the mask is
     * hidden. A non-empty list is shown with the adapter chosen by the search mode.
     */
    private void setViewVisibility(List itemInfoList) {
        if (itemInfoList == null || itemInfoList.size() == 0) {
            Log.i(TAG, "itemInfoList is empty");
            mListLayout.setVisibility(View.GONE);
            if (!mIsDisplaySearchResult) {
                rlHasNo.setVisibility(View.VISIBLE);
                ((View) mSearchView).setVisibility(View.GONE);
                mSearchViewHolder.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
                mEmptyText.setText(mContext.getResources().getString(
                        R.string.setting_search_no_result));
                mMaskLayer.setVisibility(View.VISIBLE);
            } else {
                ((View) mSearchView).setVisibility(View.VISIBLE);
                mSearchViewHolder.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyText.setText(mContext.getResources().getString(
                        R.string.setting_search_no_result));
                mMaskLayer.setVisibility(View.GONE);
            }
        } else {
            Log.i(TAG, "itemInfoList is not empty " + itemInfoList.size());
            mListLayout.setVisibility(View.VISIBLE);
            ((View) mSearchView).setVisibility(View.VISIBLE);
            mSearchViewHolder.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            rlHasNo.setVisibility(View.GONE);
            mAllAppControlListView.setAdapter(!mIsDisplaySearchResult ?
                    mAppControlAdapter : mAppControlSearchAdapter);
        }
    }

    private void showMaskLayer() {
        mMaskLayer.setVisibility(View.VISIBLE);
    }

    /**
     * A key made only of whitespace, such as "  ", counts as blank. It leaves search mode, shows
     * the animation view again, restores the full list and returns false. Any other key hides the
     * animation view, enters search mode and returns displayResult's result.
     */
    private boolean updateSearchList(String key) {
        if (key.trim().length() == 0) {
            if (mAppControlAdapter.getAnimationView().getVisibility() != View.VISIBLE) {
                mAppControlAdapter.getAnimationView().setVisibility(View.VISIBLE);
            }
            mIsDisplaySearchResult = false;
            notifyAdapter(mTotalList);
            setViewVisibility(mTotalList);
            return false;
        } else {
            if (mAppControlAdapter.getAnimationView().getVisibility() != View.GONE) {
                mAppControlAdapter.getAnimationView().setVisibility(View.GONE);
            }
            mIsDisplaySearchResult = true;
            return displayResult(key);
        }

    }

    /**
     * Keeps mTotalList in step with a per-app toggle, so later searches and resets show the new
     * checked state. Every entry with that package is updated.
     */
    private void updateTotalList(String packageName, boolean isChecked) {
        if (mTotalList.size() == 0) {
            return;
        }

        for (ChildAppItemInfo itemInfo : (List<ChildAppItemInfo>) mTotalList) {
            if (itemInfo.getPkg().equals(packageName)) {
                itemInfo.setDragChecked(isChecked);
            }
        }
    }

    @Override
    public void changeToDisPlayState() {
        mAppControlAdapter.setLoadingProgressBar(false);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The progress bar is looked up on each call. It is made visible only while drag is on; the
     * adapter is told it is loading either way.
     */
    @Override
    public void changeToLoadingState() {
        mProgressBar = mListContainer.findViewById(
                R.id.loading_progressbar);
        mAppControlAdapter.setLoadingProgressBar(true);
        if (mProgressBar != null && mIsDragOpen) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChangedListener(List packageList, String packageName, boolean checkedState) {
        updateTotalList(packageName, checkedState);

        Message msg = mHandler.obtainMessage(CHANGE_DRAG_STATUS);
        Bundle bundle = new Bundle();
        if (packageList instanceof ArrayList) {
            bundle.putStringArrayList(KEY_PACKAGE_LIST, (ArrayList<String>) packageList);
        }
        bundle.putString(KEY_PACKAGE_NAME, packageName);
        bundle.putBoolean("isChecked", checkedState);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Notes whether the adapter's dialog was showing before dismissing it, because initViews
     * replaces the adapter. If it was showing, the dialog is reopened on the new adapter. The
     * current query is then reapplied so that the rebuilt list matches what the user typed.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        boolean isDialogShowing = mAppControlAdapter.isDialogShowing();
        mAppControlAdapter.dismissDialog();
        initViews(mBasePattern);
        if (isDialogShowing && mAppControlAdapter != null) {
            mAppControlAdapter.showDialog();
        }
        NotchUtils.setStatusBarColor(getActivity(), getActivity().getWindow());
        if (mTotalList.size() == 0) {
            removeAnimationView();
        }
        updateSearchList(mEditText.getText().toString());
        mAppControlAdapter.initIntroAnime();
    }

    /**
     * mHandler is created only when the host is DragManagerSettingActivity; the handler holds that
     * activity weakly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        mAppControlPresenter = new AppControlPresenter(new DragAppController(getActivity()), this);
        if (getActivity() instanceof DragManagerSettingActivity) {
            DragManagerSettingActivity activity = (DragManagerSettingActivity) getActivity();
            mHandler = new SwitchHandler(activity);
        }
    }

    /**
     * initSearchView runs before initViews because initViews calls hideOrShowSearchView, which
     * needs mEditText. initBlur runs last because it reads the toolbar and search view backgrounds
     * and binds the list view that initViews created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drag_setting_activity_layout, container, false);
        mBasePattern = view.findViewById(R.id.hn_blur_pattern);
        mBasePattern.setSearchView(R.layout.searchview_layout);
        mTopContainer = view.findViewById(R.id.hn_blur_top_container);
        initActionBar(view);
        NotchUtils.setStatusBarColor(getActivity(), getActivity().getWindow());
        mAnimationViewContainer = view.findViewById(R.id.container_list_and_animator);
        mSearchViewHolder = view.findViewById(R.id.ll_search_sv_holder);
        mMaskLayer = view.findViewById(R.id.mask_layer);
        initSearchView(view);
        rlHasNo = view.findViewById(R.id.rl_has_no);
        initViews(mBasePattern);
        initBlur();
        return view;
    }

    /**
     * Reloads the app list each time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (!isHidden) {
            mAppControlPresenter.getAppControlList();
        }
    }

    /**
     * stop animation when fragment pauses
     */
    @Override
    public void onPause() {
        super.onPause();
        mAppControlAdapter.stopAnimLoop();
    }

    @Override
    public boolean onQueryTextChange(String key) {
        // Search mode is set first; updateSearchList turns it back off for a blank key. The mask
        // covers the list only while the query is empty.
        mIsDisplaySearchResult = true;
        if (key.isEmpty()) {
            showMaskLayer();
        } else {
            hideMaskLayer();
        }
        return updateSearchList(key);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting forces the search adapter and filters immediately, without the blank-key
        // handling used while typing.
        mAllAppControlListView.setAdapter(mAppControlSearchAdapter);
        return displayResult(query);
    }

    /**
     * start animation when fragment resume
     */
    @Override
    public void onResume() {
        super.onResume();
        mAppControlPresenter.getAppControlList();
        mAppControlAdapter.notifyDataSetChanged();
        mAppControlAdapter.startAnimeLoop();
    }

    /**
     * Clears focus and the query and returns to the full-list adapter; it is the back action for
     * the case shouldProcessBack reports.
     */
    protected void processBackEvent() {
        ((View) mSearchView).clearFocus();
        mEditText.setText("");
        mAllAppControlListView.setAdapter(mAppControlAdapter);
    }

    /**
     * True while the search view holds focus.
     */
    public boolean shouldProcessBack() {
        return ((View) mSearchView).hasFocus();
    }

    /**
     * Replaces the full list with the presenter's result. An empty result removes the animation
     * view and shows the empty state. In search mode, the current query is refiltered against the
     * new data. Otherwise the main adapter gets the list, and the views are refreshed only if the
     * list layout was not already visible.
     */
    @Override
    public void updateAppControlList(List chilelist) {
        mTotalList.clear();
        if (chilelist.size() > 0) {
            mTotalList.addAll(chilelist);
        } else {
            removeAnimationView();
            setViewVisibility(mTotalList);
        }
        if (mIsDisplaySearchResult) {
            updateSearchList(mEditText.getText().toString());
        } else {
            mAppControlAdapter.setDataList(mTotalList);
            if (mListLayout.getVisibility() != View.VISIBLE) {
                setViewVisibility(mTotalList);
            }
        }
    }

    /**
     * Turning drag on enables search and reloads the app list. Turning it off dims search and
     * leaves the loading state. Both directions report an event under the dock bar package name
     * with status 1 or 0.
     */
    private AppControlAdapter.OnClickListener mMainSwitchListener =
            new AppControlAdapter.OnClickListener() {

        @Override
        public void onMainSwitchChange(boolean isChecked) {
            mIsDragOpen = isChecked;
            if (isChecked) {
                hideOrShowSearchView(true);
                mAppControlPresenter.getAppControlList();
            } else {
                hideOrShowSearchView(false);
                changeToDisPlayState();
            }
            int status = isChecked ? 1 : 0;
            reportDragStatusEvent(mContext, HN_DOCK_BAR, status);
        }
    };

    /**
     * Runs on the main looper and holds the activity weakly, so queued toggles do not keep a
     * finished activity alive. When the activity is gone, every pending message on this handler is
     * dropped instead of reaching the service.
     */
    private class SwitchHandler extends Handler {
        private WeakReference<DragManagerSettingActivity> mWeakActivity;

        SwitchHandler(DragManagerSettingActivity activity) {
            super(Looper.getMainLooper());
            mWeakActivity = new WeakReference<DragManagerSettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DragManagerSettingActivity activity = null;
            if (mWeakActivity != null) {
                activity = mWeakActivity.get();
            }

            if (activity == null && msg != null) {
                msg.getTarget().removeCallbacksAndMessages(null);
                Log.i(TAG, "mActivity == null");
                return;
            }
            Log.i(TAG, "doMsg");
            doMsg(msg);
        }
    }
}
