/*
 * Lets the user search services and mark some for a custom list while a SearchServiceFragment
 * shows the results. The working list mRightDiyList comes from saved state or the "tempDiyList"
 * extra, is pruned in removeTempDiyData of entries whose ids are not in
 * SearchUtils.mServicesIdList, and is pushed into the fragment on resume. Each query change runs
 * SearchUtils.queryServicesData and passes the result to the fragment, and the last query is kept
 * in mSearchText so later refreshes can repeat it. Refreshes come from the view model's data,
 * which the package receiver is given, and from a settings observer on the hidden-icon list,
 * debounced through UiHandler; on pause the fragment's added list is written as JSON to shared
 * preferences.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.SearchView;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.bean.ServicesData;
import com.hihonor.hntransgate.ui.settings.listener.PackageReceiver;
import com.hihonor.hntransgate.ui.settings.utils.NotchUtils;
import com.hihonor.hntransgate.ui.settings.utils.SearchUtils;
import com.hihonor.hntransgate.ui.settings.utils.ServicesViewModel;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.phone.hnblurbasepattern.widget.HnBlurBasePattern;

import java.util.ArrayList;
import java.util.List;

/**
 * Search Service
 *
 */
public class SearchServiceActivity extends FragmentActivity {
    private static final String TAG = "SearchServiceActivity";

    /**
     * Bundle key for the fragment's added list across recreation; read back into mRightDiyList in
     * onCreate.
     */
    private static final String KEY_CHANGE_LIST = "search_change_list";

    /**
     * Preference file that onPause writes the added list into as JSON, under CONFIG_CHANGE_DATA.
     */
    private static final String TEMP_SHARE = "tempDiyTempShare";

    private static final String CONFIG_CHANGE_DATA = "config_change_data";

    /**
     * Message code and 300 ms delay used to merge bursts of hidden-icon-list changes into one
     * refresh.
     */
    private static final int MSG_SERVICES_LIST_UPDATE = 100;

    private static final int SERVICES_LIST_REFRESH_DELAY = 300;

    private Context mContext;

    private SearchView mSearchServiceView;

    private PackageReceiver mReceiver;

    private SearchServiceFragment mSearchServiceFragment;

    private ServicesViewModel mViewModel;

    private SettingsObserver mSettingsObserver;

    /**
     * Raw list whose elements are cast to ServicesData; it becomes null when neither saved state
     * nor the intent carries it, which removeTempDiyData guards against.
     */
    private List mRightDiyList = new ArrayList<>();

    /**
     * Last query text; while it is null or empty, refreshes do not rerun a search.
     */
    private String mSearchText;

    private UiHandler mUiHandler;

    private HwToolbar mToolbar;

    private HnBlurBasePattern mBlurPattern;

    @Override
    public void onBackPressed() {
        // finish is called after super, and the zero transition suppresses the exit animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        // Bound to the main looper, so debounced refreshes run on the UI thread alongside the
        // fragment calls.
        mUiHandler = new UiHandler(mContext.getMainLooper());
        setContentView(R.layout.activity_search_service);
        setBarColor();
        initSearchToolbar();
        initSearchView();
        // restore the temporary diy list
        Intent intentMain = getIntent();
        // Saved state takes precedence over the intent, so selections made before recreation are
        // not replaced by the launch list.
        if (savedInstanceState != null) {
            mRightDiyList = (List) savedInstanceState.getSerializable(KEY_CHANGE_LIST);
        } else {
            mRightDiyList = (List) intentMain.getSerializableExtra(
                    "tempDiyList");
        }
        initFragment();
        initViewModel();
        // Must follow initViewModel, because the receiver is handed mViewModel and would otherwise
        // get null.
        registerAppReceiver();
        List<Object> reportData = new ArrayList<>();
        reportData.add(Boolean.TRUE);
        HiViewReport.reportData(mContext,
                991330044, reportData);

        UiUtils.setBlurPattern(this, mToolbar, mBlurPattern, null,
                mSearchServiceView);
        ContentResolver resolver = getContentResolver();
        mSettingsObserver = new SettingsObserver(new Handler(Looper.getMainLooper()));
        // Passing true also reports changes to descendant URIs; callbacks arrive on the main
        // looper through this handler.
        resolver.registerContentObserver(
                Settings.Secure.getUriFor("hide_app_icon_list"),
                true, mSettingsObserver);
    }

    private void setBarColor() {
        FrameLayout frameLayout = findViewById(R.id.search_view_layout);
        FrameLayout searchFragmentLayout = findViewById(R.id.search_fragment);
        NotchUtils.setLayoutPadding(this, frameLayout);
        NotchUtils.setLayoutPadding(this, searchFragmentLayout);
        NotchUtils.setStatusBarColor(this, getWindow());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the fragment's added list is saved; when it is null nothing is stored and onCreate
        // reads null back.
        if (mSearchServiceFragment != null) {
            List<ServicesData> searchAddList = mSearchServiceFragment.getSearchAddList();
            if (searchAddList != null) {
                outState.putSerializable(KEY_CHANGE_LIST,
                        (ArrayList<ServicesData>) searchAddList);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pruning runs before the list reaches the fragment, so services missing from the id list
        // are not handed over as selected.
        removeTempDiyData();
        if (mSearchServiceFragment != null) {
            mSearchServiceFragment.setDiyList(mRightDiyList);
        }
        // Repeats the last query so results reflect changes made while the activity was paused.
        if (!TextUtils.isEmpty(mSearchText)) {
            showSearchResult(mSearchText);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSearchServiceFragment != null) {
            // The same added list goes to shared preferences here, so it outlives the activity,
            // unlike the bundle copy.
            List<ServicesData> searchAddList = mSearchServiceFragment.getSearchAddList();
            if (searchAddList != null) {
                saveTempDiyData(searchAddList);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending debounced refreshes are dropped and the handler is nulled, so a late observer
        // callback sends nothing.
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mSettingsObserver != null) {
            getContentResolver().unregisterContentObserver(mSettingsObserver);
        }
    }

    /**
     * init search tool bar
     */
    private void initSearchToolbar() {
        mToolbar = findViewById(R.id.tool_bar);
        mBlurPattern = findViewById(R.id.hn_blur_pattern);
        mToolbar.setNavigationIcon(R.drawable.hntransgate_toolbar);
        setActionBar(mToolbar);
        getActionBar().setTitle(R.string.preference_custom_service);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        ActionBarEx.setStartIcon(getActionBar(), mToolbar, false, null,
                null);
        ActionBarEx.setEndIcon(getActionBar(), mToolbar, false, null, null);
        // Hides the keyboard before finishing so it does not remain over the previous screen.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * init search view
     */
    private void initSearchView() {
        mSearchServiceView = findViewById(R.id.search_service);
        mSearchServiceView.setFocusable(true);
        // Expanded and focused from the start so typing can begin without first tapping the search
        // field.
        mSearchServiceView.setIconified(false);
        mSearchServiceView.requestFocusFromTouch();
        mSearchServiceView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and text change take the same steps: search first, then record the text
                // for later refreshes.
                showSearchResult(query);
                mSearchText = query;
                // Returning false leaves the default submit handling to the search view.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                showSearchResult(newText);
                mSearchText = newText;
                return false;
            }
        });
    }

    /**
     * init SearchServiceFragment
     */
    private void initFragment() {
        // Keeps one fragment per activity instance; after recreation the field is null again, so a
        // new fragment replaces the container's content.
        if (mSearchServiceFragment == null) {
            mSearchServiceFragment = new SearchServiceFragment();
            FragmentTransaction paletteTransaction = getSupportFragmentManager()
                    .beginTransaction();
            paletteTransaction.replace(R.id.search_fragment,
                    mSearchServiceFragment);
            paletteTransaction.commit();
        }
    }

    /**
     * show search data in SearchServiceFragment
     *
     * @param newText the input to search
     */
    private void showSearchResult(String newText) {
        if (mSearchServiceFragment != null) {
            // A non-empty added list is pushed back as the diy list first, so services added
            // during earlier searches stay marked when the results change, e.g. two added services
            // remain selected across a new query.
            List<ServicesData> searchAddList = mSearchServiceFragment.getSearchAddList();
            if (!searchAddList.isEmpty()) {
                mSearchServiceFragment.setDiyList(searchAddList);
            }
            // queryServicesData runs on every text change, including empty text.
            mSearchServiceFragment.setSearchDataList(newText,
                    SearchUtils.queryServicesData(newText));
        }
    }

    /**
     * init mViewModel
     */
    private void initViewModel() {
        mViewModel = new ViewModelProvider(this).get(ServicesViewModel.class);
        mViewModel.getData().observe(this, new Observer<List>() {
            @Override
            public void onChanged(List list) {
                // Data changes prune the diy list and rerun the current query, the same steps as a
                // debounced settings refresh but without reloading SearchUtils' service list.
                removeTempDiyData();
                if (!TextUtils.isEmpty(mSearchText)) {
                    showSearchResult(mSearchText);
                }
            }
        });
    }

    private void registerAppReceiver() {
        mReceiver = new PackageReceiver();
        mReceiver.setViewModel(mViewModel);
        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_PACKAGE_ADDED);
        intent.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        intent.addDataScheme("package");
        registerReceiver(mReceiver, intent);
    }

    @SuppressWarnings("unchecked")
    private void saveTempDiyData(List<ServicesData> listData) {
        SharedPreferences sharedPreferences = getSharedPreferences(TEMP_SHARE, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Overwrites the previous value; an empty list is stored as an empty JSON array.
        editor.putString(CONFIG_CHANGE_DATA, new Gson().toJson(listData));
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    private void removeTempDiyData() {
        // Collects first and removes afterwards, because removing inside the indexed loop would
        // shift later elements; e.g. ids A, B, C with only A and C known leaves A and C.
        if (mRightDiyList != null) {
            int listSize = mRightDiyList.size();
            List<ServicesData> removeList = new ArrayList<>();
            for (int i = 0; i < listSize; i++) {
                if (!SearchUtils.mServicesIdList.contains(
                        (((ServicesData) mRightDiyList.get(i)).getId()))) {
                    removeList.add(((ServicesData) mRightDiyList.get(i)));
                }
            }
            mRightDiyList.removeAll(removeList);
        }
    }

    private void hideKeyboard(View view) {
        Context context = view.getContext();
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    private final class UiHandler extends Handler {
        UiHandler(Looper looper) {
            super(looper);
        }

        /**
         * Reloads SearchUtils' service data from mContext first, so the pruning and query that
         * follow use the updated ids and results.
         */
        public void handleMessage(final Message message) {
            if (message.what == MSG_SERVICES_LIST_UPDATE) {
                SearchUtils.setServicesDataList(mContext);
                removeTempDiyData();
                if (!TextUtils.isEmpty(mSearchText)) {
                    showSearchResult(mSearchText);

                }
            }
        }
    }

    public class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Log.i(TAG,
                    "hide_app_icon_list changed, debounce refresh");
            if (mUiHandler != null) {
                // Removing the queued message before sending restarts the 300 ms wait, so e.g.
                // three changes 100 ms apart cause a single refresh 300 ms after the last one.
                mUiHandler.removeMessages(MSG_SERVICES_LIST_UPDATE);
                mUiHandler.sendEmptyMessageDelayed(MSG_SERVICES_LIST_UPDATE,
                        SERVICES_LIST_REFRESH_DELAY);
            }
        }
    }

}
