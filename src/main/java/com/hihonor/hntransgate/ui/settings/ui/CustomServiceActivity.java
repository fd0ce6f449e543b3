/*
 * Shows a screen where the user picks custom services into a right-hand list, and stores that
 * choice. onCreate chooses one of three layouts. The first is a no-network page that polls
 * connectivity every 1000 ms and recreates the activity once it returns. The second is a
 * no-service page used after an earlier load timed out. The third is the main page, which may
 * first poll every 500 ms until service info is in the database. Loading and refreshing run on
 * background threads under the static lock and fill the static SearchUtils lists, and UiHandler
 * then redraws on the main thread. Each resume rebuilds the fragment, and each pause keeps the
 * right list in preferences and writes it to the database when it changed.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.SearchView;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.ui.settings.adapter.BaseServiceAdapter;
import com.hihonor.hntransgate.ui.settings.adapter.RightDiyServiceAdapter;
import com.hihonor.hntransgate.ui.settings.bean.ServicesData;
import com.hihonor.hntransgate.ui.settings.listener.AddDiyDataBySearchListener;
import com.hihonor.hntransgate.ui.settings.listener.PackageReceiver;
import com.hihonor.hntransgate.ui.settings.utils.CustomOnApplyWindowInsetsListener;
import com.hihonor.hntransgate.ui.settings.utils.NotchUtils;
import com.hihonor.hntransgate.ui.settings.utils.SearchUtils;
import com.hihonor.hntransgate.ui.settings.utils.ServiceManager;
import com.hihonor.hntransgate.ui.settings.utils.ServicesViewModel;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.PreferenceHelper;
import com.hihonor.uikit.phone.hnblurbasepattern.widget.HnBlurBasePattern;
import com.hihonor.uikit.phone.hwbutton.widget.HwButton;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class CustomServiceActivity extends FragmentActivity {
    private static final String TAG = "CustomServiceActivity";
    /**
     * Poll period of the loading timer in milliseconds; with TIMEOUT_LIMIT of 60 the wait ends on
     * the 61st run, about 60 × 500 = 30000 ms after the first run at delay 0.
     */
    private static final int TIME_INTERVAL = 500;
    private static final int TIMEOUT_LIMIT = 60;
    private static final int NETWORK_TIME_INTERNVAL = 1000;
    /**
     * Secure settings key observed together with the parallel-space key; a change to either
     * triggers a debounced data refresh.
     */
    private static final String HIDE_APP_ICON_LIST = "hide_app_icon_list";

    /**
     * Static, so every instance shares it; it is re-read in onCreate and on every observed
     * settings change.
     */
    public static boolean mIsParallelSpaceHide = false;

    /**
     * Static lock that serializes initData, refreshServiceData and clearDataCache, which all
     * rebuild or clear the static SearchUtils lists from different threads.
     */
    private static final Object lock = new Object();

    private Context mContext;

    private CustomServiceFragment mCustomServiceFragment;

    private HnBlurBasePattern mBlurPattern;

    private HwToolbar mToolbar;

    private HwButton mNoNetworkButton;

    private View mSearchView;

    private SearchView mServiceSearchView;

    /**
     * Working copy of the right-hand list. It comes from saved state, from the preferences written
     * in onPause, or from SearchUtils.mRightDiyDataList on message 24, and it is the old list that
     * isNeedSaveDiyDataToBase compares against.
     */
    private List mCustomHispLocalIconInfoList;

    // 标识 onResume 是否需要读取退出页面时保存的临时数据，横竖屏切换会触发 onPause
    private boolean mNeedGetTempData = false;

    /**
     * A java.util.Timer cannot schedule again once cancelled, so after cancelTimer these two are
     * spent for this instance and the page recovers through recreate().
     */
    private Timer mTimer = new Timer();
    private Timer mNetWorkStateTimer = new Timer();

    /**
     * Scheduling the same TimerTask twice throws IllegalStateException, so this flag keeps
     * setLoadingHandler to one schedule.
     */
    private boolean mIsSetTimer = false;
    /**
     * False whenever an error layout is shown; onResume, onPause, onSaveInstanceState and
     * onDestroy then return early because the fragment and main views do not exist.
     */
    private boolean mIsNetWorkAvailable = true;
    /**
     * Snapshot taken once in onCreate; later checks query HispInfoManager again.
     */
    private boolean mIsHispInfoInDb;

    // 是否存在有效缓存，用于避免异常时内存数据被清空后覆盖数据库
    private boolean mHasCache = false;

    // 用来记录定时器次数
    private int mTimerCount;

    private SettingsObserver mSettingsObserver;
    private PackageReceiver mReceiver;

    private UiHandler mUiHandler;

    // App新增/删除监听数据模型
    private ServicesViewModel mViewModel;

    // 搜索页添加服务监听管理
    private ServiceManager mServiceManager;

    /**
     * Runs on the main looper, so the timers and background tasks post integer codes here and
     * every UI change happens on the main thread.
     */
    private final class UiHandler extends Handler {
        UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            Log.i(TAG, "Handle UI msg: " + msg.what);

            switch (msg.what) {
                case 100:
                    // 设置变化后防抖刷新服务数据
                    refreshServiceData();
                    break;
                case 24:
                    // Only filled when still null, so a list restored from saved state or read
                    // back from preferences is not replaced by the freshly loaded one.
                    if (mCustomHispLocalIconInfoList == null) {
                        mCustomHispLocalIconInfoList = SearchUtils.mRightDiyDataList;
                    }
                    if (mCustomServiceFragment != null && mCustomServiceFragment.isAdded()) {
                        mCustomServiceFragment.refreshContent();
                    } else {
                        Log.w(TAG, "mCustomServiceFragment is null");
                    }
                    // 标识首页有缓存数据
                    mHasCache = true;
                    break;
                case 16:
                    // 网络恢复后取消网络检测定时器并刷新页面
                    cancelTimer(mNetWorkStateTimer, mTimerTaskForNetWork);
                    // recreate() runs onCreate again, which now sees the network and can take the
                    // main-page branch.
                    recreate();
                    break;
                case 15:
                    // 服务信息已入库或等待超时，取消定时器并加载数据
                    cancelTimer(mTimer, mTimerTask);
                    initData();
                    // A null receiver means onCreate deferred registration because the data was
                    // not yet in the database; the check also stops a second message 15, sent by a
                    // timer run before cancellation took effect, from registering twice.
                    if (mReceiver == null) {
                        initListener();
                        initViewModel();
                        registerAppReceiver();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cancels the timer and marks the task cancelled; either may be null.
     */
    private void cancelTimer(Timer timer, TimerTask timerTask) {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    private TimerTask mTimerTask = new TimerTask() {
        public void run() {
            // Each run counts first, so the handler gets message 15 as soon as the data is in the
            // database or on run 61, whichever comes first, and keeps getting it on later runs
            // until the timer is cancelled.
            mTimerCount++;
            if (HispInfoManager.isHispInfoInDb(mContext) || mTimerCount > TIMEOUT_LIMIT) {
                Log.i(TAG, "setLoadingHandler relayout");
                if (mUiHandler != null) {
                    mUiHandler.sendEmptyMessage(15);
                }
            }
        }
    };

    private TimerTask mTimerTaskForNetWork = new TimerTask() {
        @Override
        public void run() {
            // Does nothing while offline; the first run that sees the network posts message 16.
            boolean isAvailable = CommonUtils.getNetWorkStateInChinaVersion(mContext);
            if (isAvailable) {
                Log.i(TAG, "setNetWorkAvailableHandler timer cancel");
                if (mUiHandler != null) {
                    mUiHandler.sendEmptyMessage(16);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // The application context is what the timers, background tasks and receivers below use.
        mContext = this.getApplicationContext();
        mIsParallelSpaceHide = CommonUtils.isParallelSpaceHide(mContext);
        boolean isHispInfoAvailable = true;
        // Defaults to true on a fresh launch; it is false only when onSaveInstanceState recorded a
        // load timeout before the activity was rebuilt.
        if (savedInstanceState != null) {
            isHispInfoAvailable = savedInstanceState.getBoolean("network_available", true);
        }

        mUiHandler = new UiHandler(mContext.getMainLooper());
        mIsHispInfoInDb = HispInfoManager.isHispInfoInDb(mContext);

        // 无网络异常页面展示
        if (!mIsHispInfoInDb && !CommonUtils.getNetWorkStateInChinaVersion(mContext)) {
            Log.i(TAG, "loading no connect to network");
            setContentView(R.layout.custom_service_no_network);
            initWindowInsetsFromVUpgrade();
            mNoNetworkButton = findViewById(R.id.btn_config_network);
            mIsNetWorkAvailable = false;
            setNoNetworkButtonListener();
            setNetWorkAvailableHandler();
        } else if (!isHispInfoAvailable) {
            // 上次加载服务信息超时，展示无服务连接页面，点击后重新加载
            Log.i(TAG, "not get hisp info");
            // The no-network layout is reused: the tip text is swapped, the settings button
            // hidden, and a tap anywhere on the layout recreates the activity to retry.
            setContentView(R.layout.custom_service_no_network);
            initWindowInsetsFromVUpgrade();
            HwTextView noNetworkTip = findViewById(R.id.tv_network_tips);
            noNetworkTip.setText(R.string.no_connection_to_service);
            HwButton networkConfigButton = findViewById(R.id.btn_config_network);
            networkConfigButton.setVisibility(View.GONE);
            RelativeLayout noNetworkLayout = findViewById(R.id.no_network_layout);
            noNetworkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recreate();
                }
            });
            mIsNetWorkAvailable = false;
        } else {
            mIsNetWorkAvailable = true;
            setContentView(R.layout.activity_custom_service);
            // 服务信息未入库时先拉取并轮询等待，否则直接加载数据
            if (!mIsHispInfoInDb) {
                // Starts fetching service info and polls every 500 ms until it lands in the
                // database or the wait times out; initData then runs from message 15.
                HispInfoManager.getIntentList(this);
                setLoadingHandler();
            } else {
                initData();
            }

            // 恢复配置变化前保存的数据
            if (savedInstanceState != null) {
                // Restores the right list saved across a configuration change; message 24 keeps it
                // because the field is no longer null.
                mCustomHispLocalIconInfoList = (List) savedInstanceState.getSerializable("config_change_data");
            }
            initSearchView();
        }
        // 设置布局边距和状态栏颜色
        setBarColor();
        initToolbar();

        // 如果已初始化数据
        if (mIsNetWorkAvailable && HispInfoManager.isHispInfoInDb(mContext)) {
            initListener();
            initViewModel();
            registerAppReceiver();
        }
        // 设置模糊效果
        UiUtils.setBlurPattern(this, mToolbar, mBlurPattern, null, mServiceSearchView);

        setTitle(R.string.toolbar_custom_service);

        // The settings observer is registered in every branch, which is why onDestroy unregisters
        // it before its network check.
        ContentResolver resolver = getContentResolver();
        mSettingsObserver = new SettingsObserver(new Handler());
        resolver.registerContentObserver(
                Settings.Secure.getUriFor("parallel_space_hide_portal_entry"),
                true, mSettingsObserver);
        resolver.registerContentObserver(Settings.Secure.getUriFor(HIDE_APP_ICON_LIST),
                true, mSettingsObserver);
    }

    protected void initWindowInsetsFromVUpgrade() {
        // Only on API levels above 34: turns off navigation-bar contrast and pads the root layout
        // by the system window insets so content stays clear of the bars.
        if (Build.VERSION.SDK_INT > 34) {
            getWindow().setNavigationBarContrastEnforced(false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root_layout), (v, insets) -> {
                v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                return insets;
            });
        }
    }

    private void setLoadingHandler() {
        Log.i(TAG, "setLoadingHandler");
        if (!mIsSetTimer) {
            // First run immediately, then every TIME_INTERVAL milliseconds until cancelled.
            mTimer.schedule(mTimerTask, 0, TIME_INTERVAL);
            mIsSetTimer = true;
        }
    }

    private void setNetWorkAvailableHandler() {
        Log.i(TAG, "setNetWorkAvailableHandler");
        // First check immediately, then every second until message 16 cancels the timer.
        mNetWorkStateTimer.schedule(mTimerTaskForNetWork, 0, NETWORK_TIME_INTERNVAL);
    }

    private void setNoNetworkButtonListener() {
        if (mNoNetworkButton != null) {
            mNoNetworkButton.setOnClickListener(view -> {
                // 打开系统设置页面
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                // Extra passed along with the wireless settings intent.
                intent.putExtra("use_magic_ui", true);
                startActivity(intent);
            });
        }
    }

    // 用于跳转另一个页面
    private void initSearchView() {
        // Tapping the search layout opens SearchServiceActivity with the current right-list data;
        // the search box itself is kept out of accessibility focus.
        mSearchView = findViewById(R.id.search_layout);
        mServiceSearchView = findViewById(R.id.search_service);
        // 搜索框不参与无障碍焦点
        if (mServiceSearchView != null && mServiceSearchView.getSearchSrcTextView() != null) {
            mServiceSearchView.getSearchSrcTextView().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mServiceSearchView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (mSearchView != null) {
            mSearchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The right adapter exists only after the fragment has built its views;
                    // otherwise the tap is logged and ignored.
                    if (mCustomServiceFragment.getRightAdapter() != null) {
                        Intent intent = new Intent(CustomServiceActivity.this,
                                SearchServiceActivity.class);
                        intent.putExtra("tempDiyList",
                                (Serializable) mCustomServiceFragment.getRightAdapter()
                                        .getServiceData());
                        // 关闭转场动画
                        CustomServiceActivity.this.startActivity(intent);
                        CustomServiceActivity.this.overridePendingTransition(0, 0);
                    } else {
                        Log.e(TAG, "CustomServiceFragment getRightAdapter is null.");
                    }
                }
            });
        }
    }

    // 设置布局边距和状态栏颜色
    private void setBarColor() {
        // The search and fragment containers exist only in the main layout, so notch padding is
        // applied only there; the status bar color is set for every layout.
        if (mIsNetWorkAvailable) {
            FrameLayout searchViewLayout = findViewById(R.id.search_view_layout);
            FrameLayout fragmentLayout = findViewById(R.id.custom_fragment);
            // 适配刘海屏边距
            NotchUtils.setLayoutPadding(this, searchViewLayout);
            NotchUtils.setLayoutPadding(this, fragmentLayout);
        }
        NotchUtils.setStatusBarColor(this, getWindow());
    }

    private void initToolbar() {
        mToolbar = findViewById(R.id.tool_bar);
        mBlurPattern = findViewById(R.id.hn_blur_pattern);
        // The custom insets listener is attached only in landscape.
        if (mBlurPattern != null && UiUtils.isHorizontalScreen(this)) {
            mBlurPattern.setOnApplyWindowInsetsListener(
                    new CustomOnApplyWindowInsetsListener(this, mBlurPattern));
        }
        setActionBar(mToolbar);
        if (getActionBar() != null) {
            getActionBar().setDisplayUseLogoEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }
        mToolbar.setTitle(R.string.toolbar_custom_service);
        mToolbar.setNavigationIcon(R.drawable.hntransgate_toolbar);
        mToolbar.setNavigationOnClickListener(mCancelListener);
        mToolbar.setNavigationContentDescription(AccessibilityUtils.getActionBarBackDesc(this));
    }

    /**
     * Guarded so a second tap while finishing does not call finish() again.
     */
    private View.OnClickListener mCancelListener = v -> {
        if (!isFinishing()) {
            finish();
        }
    };

    /**
     * Rebuilds, in order, the local icon list, the services list, the custom icon list and the
     * right list inside SearchUtils, then posts message 24 so the main thread fills
     * mCustomHispLocalIconInfoList and redraws the fragment.
     */
    private void initData() {
        // 后台加载服务列表数据
        MultiTaskUtils.executeTask(new MultiTaskUtils.NamedRunnable("INIT_SERVICE_DATA", () -> {
            synchronized (lock) {
                Log.i(TAG, "initData");
                SearchUtils.setHispLocalIconInfoList(mContext);
                SearchUtils.setServicesDataList(mContext);
                SearchUtils.setCustomHispLocalIconInfoList(mContext);
                SearchUtils.setRightDiyDataList(mContext);
                // 通知界面刷新
                if (mUiHandler != null) {
                    mUiHandler.sendEmptyMessage(24);
                }
            }
        }));
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this).get(ServicesViewModel.class);
        // On every services-data update (such as an app install or removal), entries whose ids
        // left the service list are pruned and a new fragment replaces the old one.
        mViewModel.getData().observe(this, new Observer<List<ServicesData>>() {
            @Override
            public void onChanged(List<ServicesData> servicesDataList) {
                Log.i(TAG, "Services data update.");
                // 重新刷新数据源 mCustomHispLocalIconInfoList
                removeTempDiyData();
                initFragment();
            }
        });
    }

    public List getCustomHispLocalIconInfoList() {
        return mCustomHispLocalIconInfoList;
    }

    /**
     * A new fragment is created on each call and replaces whatever sits in the custom_fragment
     * container.
     */
    private void initFragment() {
        mCustomServiceFragment = new CustomServiceFragment();
        transactionCommit(mCustomServiceFragment);
    }

    /**
     * 注册应用安装/卸载广播
     */
    private void registerAppReceiver() {
        // The receiver is handed the view model and listens for package additions and removals;
        // the filter needs the package data scheme for these broadcasts to match.
        mReceiver = new PackageReceiver();
        mReceiver.setViewModel(mViewModel);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        registerReceiver(mReceiver, intentFilter);
    }

    private void initListener() {
        mServiceManager = ServiceManager.getInstance();
        // Lets the search page add services to this page's right list through searchListener.
        mServiceManager.registerAddDiyDataBySearchListener(searchListener);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "onSaveInstanceState" + mTimerCount);
        // After a load timeout the flag makes the rebuilt activity open the no-service page
        // instead of waiting again.
        if (mTimerCount > TIMEOUT_LIMIT) {
            // 加载超时，重建后展示无服务连接页面
            outState.putBoolean("network_available", false);
        }
        if (!mIsNetWorkAvailable) {
            return;
        }
        RightDiyServiceAdapter rightAdapter = mCustomServiceFragment.getRightAdapter();
        if (rightAdapter != null) {
            List tempData = rightAdapter.getTemporaryDiyData();
            // The right list is saved only when the adapter has temporary data and the static
            // custom list has been built; onCreate restores it under the same key.
            if (tempData != null && SearchUtils.mCustomHispLocalIconInfoList != null) {
                outState.putSerializable("config_change_data",
                        (ArrayList<ServicesData>) tempData);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsNetWorkAvailable) {
            return;
        }
        // False on the first resume, so the list loaded in onCreate is kept; after any pause,
        // including the one before a rotation, the list is read back from preferences.
        if (mNeedGetTempData) {
            mCustomHispLocalIconInfoList = getSaveTempDiyData();
        }
        // Pruning runs before the fragment is rebuilt so services no longer in the service list
        // are not shown.
        removeTempDiyData();
        initFragment();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!mIsNetWorkAvailable) {
            return;
        }
        // From now on onResume reloads the list saved here; the database write happens on a
        // background thread and only when the list changed.
        mNeedGetTempData = true;
        RightDiyServiceAdapter rightAdapter = mCustomServiceFragment.getRightAdapter();
        if (rightAdapter != null) {
            // 取右列表list
            List temporaryDiyData = rightAdapter.getTemporaryDiyData();
            if (temporaryDiyData != null) {
                saveTempDiyData(temporaryDiyData);
                // 右列表有变化时写回数据库
                if (isNeedSaveDiyDataToBase(temporaryDiyData)) {
                    MultiTaskUtils.executeTask(CustomServiceActivity.this::saveDataToBase);
                }
            }
        }
    }

    /**
     * The list counts as changed when its size differs from the working copy, when its size
     * differs from what the database holds, or when any id differs at the same index. For example,
     * old [a, b] and new [b, a] is a change because order counts, and new [a, b] with three
     * entries in the database is a change too.
     */
    private Boolean isNeedSaveDiyDataToBase(List new_list) {
        // Without a working copy there is nothing to compare, so nothing is saved.
        if (mCustomHispLocalIconInfoList == null) {
            Log.w(TAG, "mCustomHispLocalIconInfoList is not initialized");
            return false;
        }
        List old_list = mCustomHispLocalIconInfoList;

        if (old_list.size() != new_list.size()) {
            return true;
        }
        if (HispInfoManager.queryCustomSelectedData(mContext).size() != new_list.size()) {
            return true;
        }
        for (int i = 0; i < new_list.size(); i++) {
            if (!Objects.equals(((ServicesData) old_list.get(i)).getId(), ((ServicesData) new_list.get(i)).getId())) {
                return true;
            }
        }
        Log.w(TAG, "diy date remain unchanged");
        return false;
    }

    /**
     * Watches both secure settings keys registered in onCreate and refreshes the parallel-space
     * flag on each change.
     */
    public class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mIsParallelSpaceHide = CommonUtils.isParallelSpaceHide(mContext);
            Log.i(TAG, "Settings changed, debounce refresh");
            if (mUiHandler != null) {
                // Debounce: each change removes the pending message 100 and posts a new one 300 ms
                // later, so three changes 100 ms apart cause one refresh, 300 ms after the last
                // change.
                mUiHandler.removeMessages(100);
                mUiHandler.sendEmptyMessageDelayed(100, 300);
            }
        }
    }

    private void refreshServiceData() {
        // Rebuilds only the local icon list and the services list; the right list and the UI are
        // left untouched.
        MultiTaskUtils.executeTask(new MultiTaskUtils.NamedRunnable("refreshServiceData", () -> {
            synchronized (lock) {
                Log.i(TAG, "refreshServiceData");
                SearchUtils.setHispLocalIconInfoList(mContext);
                SearchUtils.setServicesDataList(mContext);
            }
        }));
    }

    private void transactionCommit(Fragment fragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // replace removes any fragment already in custom_fragment, so each call leaves just one
        // CustomServiceFragment there.
        transaction.replace(R.id.custom_fragment, fragment);
        transaction.commit();
    }

    /**
     * 保存退出页面时右列表的临时数据
     */
    private void saveTempDiyData(List tempData) {
        // Private preferences file shared with getSaveTempDiyData; the list is stored as JSON
        // under the key also used for the saved instance state.
        SharedPreferences prefs = getSharedPreferences("tempDiyTempShare", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("config_change_data", new Gson().toJson(tempData));
        editor.apply();
    }

    /**
     * 保存到数据库
     */
    private void saveDataToBase() {
        // Runs on a background thread from onPause.
        if (mCustomServiceFragment == null) {
            return;
        }
        // mHasCache becomes true only after message 24 has loaded data, so a page whose loading
        // never finished does not overwrite the database.
        if (!mHasCache) {
            // 无缓存数据，不写回数据库
            return;
        }
        BaseServiceAdapter rightAdapter = mCustomServiceFragment.getRightAdapter();
        if (rightAdapter != null) {
            List dataList = rightAdapter.getServiceData();

            // An empty list skips updating the fragment's data but is still reported and written
            // to the database.
            if (!dataList.isEmpty()) {
                mCustomServiceFragment.updateRightDiyData(dataList);
            }

            Log.i(TAG, "saveDataToBase dataList:" + dataList.size());
            reportCustomServiceInfo(dataList);
            // 数据转换格式，并保存数据到数据库
            List save = SearchUtils.convertServiceToHispData(dataList);
            PreferenceHelper.cleanBrowserDataSp(mContext);
            HispInfoManager.saveCustomSelectedInfoToDb(save, mContext);
        }
    }

    /**
     * 读取退出页面时保存的右列表临时数据
     */
    private List getSaveTempDiyData() {
        // The empty list is replaced by whatever Gson parses from the stored JSON.
        List tempData = new ArrayList();
        SharedPreferences prefs = getSharedPreferences("tempDiyTempShare", Context.MODE_PRIVATE);
        String addressJsons = prefs.getString("config_change_data", "");
        Gson gson = new Gson();
        List<ServicesData> tempDataList = (List<ServicesData>) gson
                .fromJson(addressJsons, new TypeToken<List<ServicesData>>() {}.getType());
        tempData = tempDataList;
        return tempData;
    }

    /**
     * 上报自定义服务选择情况
     */
    private void reportCustomServiceInfo(List rightDiyDataList) {
        // The report list holds the count followed by the comma-joined ids; for ids 3 and 7 it is
        // [2, "3,7"], and for an empty list it is [0, ""].
        if (rightDiyDataList == null) {
            return;
        }
        List serviceList = new ArrayList();
        int size = rightDiyDataList.size();
        serviceList.add(size);
        String idStr = "";

        for (int i = 0; i < size; i++) {
            idStr += ((ServicesData) rightDiyDataList.get(i)).getId() + ",";
        }

        // Strips the trailing comma left by the loop; with one id 5 the string "5," becomes "5".
        if (idStr.length() > 1) {
            idStr = idStr.substring(0, idStr.length() - 1);
        }

        serviceList.add(idStr);
        HiViewReport.reportData(mContext, 991330045,
                serviceList);
    }

    /**
     * 移除不在当前服务列表中的临时数据
     */
    private void removeTempDiyData() {
        if (mCustomHispLocalIconInfoList != null) {
            int size = mCustomHispLocalIconInfoList.size();
            List removeList = new ArrayList();
            for (int i = 0; i < size; i++) {
                if (!SearchUtils.mServicesIdList.contains(((ServicesData) mCustomHispLocalIconInfoList.get(i)).getId())) {
                    removeList.add((ServicesData) mCustomHispLocalIconInfoList.get(i));
                }
            }
            mCustomHispLocalIconInfoList.removeAll(removeList);
        }
    }

    /**
     * Returns the right adapter's result, or 4 when that adapter does not exist yet. Only a result
     * of 1 also adds the service to the full service adapter; every other result is announced to
     * accessibility as a failure.
     */
    private AddDiyDataBySearchListener searchListener = new AddDiyDataBySearchListener() {
        @Override
        public int onDiyDataAdd(ServicesData servicesData) {
            int result;
            // 添加判空机制
            if (mCustomServiceFragment.getRightAdapter() != null) {
                result = mCustomServiceFragment.getRightAdapter().onDiyFastAppAdd(servicesData);
                // 添加成功时同步更新全量服务列表
                if (result == 1 && mCustomServiceFragment.getServiceAdapter() != null) {
                    mCustomServiceFragment.getServiceAdapter().onSearchServiceAdd(servicesData);
                    AccessibilityUtils.announceStr(mCustomServiceFragment.getView(),
                            getString(R.string.add_custom_service_success, servicesData.getServiceName()));
                } else {
                    AccessibilityUtils.announceStr(mCustomServiceFragment.getView(),
                            getString(R.string.add_custom_service_fail, servicesData.getServiceName()));
                }
            } else {
                result = 4;
            }
            return result;
        }
    };

    @Override
    protected void onDestroy() {
        // Both timers and every pending handler message are cleared first, and the handler field
        // is set to null so timer runs still in flight post nothing. The observer is unregistered
        // before the network check because every branch of onCreate registered it.
        super.onDestroy();
        cancelTimer(mTimer, mTimerTask);
        cancelTimer(mNetWorkStateTimer, mTimerTaskForNetWork);
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }
        // 设置监听在所有页面状态下都已注册
        if (mSettingsObserver != null) {
            getContentResolver().unregisterContentObserver(mSettingsObserver);
        }
        // The search listener and package receiver are registered only on the main-page path, so
        // error pages stop here.
        if (!mIsNetWorkAvailable) {
            return;
        }
        if (mServiceManager != null) {
            mServiceManager.unRegisterAddDiyDataBySearchListener();
        }
        // 取消注册广播
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        clearDataCache();

    }

    /**
     * Takes the shared lock so a background initData or refreshServiceData is not rebuilding the
     * static lists while they are cleared.
     */
    private void clearDataCache() {
        synchronized (lock) {
            if (mCustomHispLocalIconInfoList != null) {
                mCustomHispLocalIconInfoList.clear();
            }
            SearchUtils.mServicesDataList.clear();
            SearchUtils.mRightDiyDataList.clear();
        }
    }
}
