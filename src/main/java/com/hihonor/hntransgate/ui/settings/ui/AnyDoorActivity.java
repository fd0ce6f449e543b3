/*
 * Drives a settings screen that pairs an auto-advancing pager of illustration videos with a
 * preference list fragment, and can log in to an account service to record a user id. initView
 * picks a portrait or landscape layout, builds the video list for pad, unfolded fold or phone,
 * measures each video and wires the pager, dots and text. onResume and onConfigurationChanged then
 * call initIntroAnime, which plays page 0 and schedules the loop. LoopAnimeHandler moves one page
 * ahead each time the current video's duration ends, and mIsStopAnimeLoop halts that chain on drag
 * or pause.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.android.widget.ActionBarEx;
import com.hihonor.android.widget.HwToolbar;
import com.hihonor.android.widget.HwToolbarMenuView;
import com.hihonor.cloudservice.ICloudAccount;
import com.hihonor.cloudservice.IHnIDCallback;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.ui.settings.adapter.VideoPagerAdapter;
import com.hihonor.hntransgate.ui.settings.utils.ArrayUtils;
import com.hihonor.hntransgate.ui.settings.utils.DateUtils;
import com.hihonor.hntransgate.ui.settings.utils.DialogUtils;
import com.hihonor.hntransgate.ui.settings.utils.IllustrationUtils;
import com.hihonor.hntransgate.ui.settings.utils.NotchUtils;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.settings.view.HnTextureView;
import com.hihonor.hntransgate.ui.settings.view.PagerNoUnderlineClickSpan;
import com.hihonor.hntransgate.update.MarketUpdate;
import com.hihonor.hntransgate.utils.AccessibilityUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.Statistics;
import com.hihonor.uikit.hwdotspageindicator.widget.HwDotsPageIndicator;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.hwviewpager.widget.HwPagerAdapter;
import com.hihonor.uikit.hwviewpager.widget.HwViewPager;
import com.hihonor.uikit.phone.hnblurbasepattern.widget.HnBlurBasePattern;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * AnyDoor Settings Activity
 */
public class AnyDoorActivity extends FragmentActivity {
    private static final String TAG = "AnyDoorActivity";

    /**
     * The what value of the delayed message that advances the pager; the start and stop methods
     * and the handler all remove by this code so at most one advance is pending.
     */
    private static final int MESSAGE_LOOPING = 1000;

    /**
     * Compared with the state given to onPageScrollStateChanged; the value 1 is treated as the
     * user dragging, which cancels the auto-advance.
     */
    private static final int SCROLL_STATE_DRAGGING = 1;

    /**
     * loginResult code treated as a successful login; any other code stores "-1" as the user id.
     */
    private static final int ERROR_CODE_SUCCESS = -1;

    /**
     * Package the account service intent is limited to, both when binding and when checking which
     * service action resolves.
     */
    private static final String HONOR_ID = "com.hihonor.id";

    /**
     * Action tried first by getCloudAccountService; ICLOUD_SERVICE is the fallback when this one
     * does not resolve.
     */
    private static final String HNICLOUD_SERVICE = "com.hihonor.id.HnICloudService";

    private static final String ICLOUD_SERVICE = "com.hihonor.id.ICloudService";

    private HwToolbar mToolbar;

    private HwViewPager mViewPager;

    private HwDotsPageIndicator mSpotView;

    private ListPreferenceFragment mListPreferenceFragment;

    /**
     * Raw resource ids of the illustration videos, one per pager page; the initVideoRaws variants
     * only add while it is empty, so later initView calls keep the first list.
     */
    private List<Integer> mVideoRaws = new ArrayList<>();

    private VideoPagerAdapter mVideoPageAdapter;

    private HwTextView mSummaryTextView;

    private HwTextView mDescTextView;

    /**
     * Runs on the main looper and carries both the delayed dialog runnable and the loop-advance
     * messages; removing MESSAGE_LOOPING leaves the dialog runnable queued.
     */
    private Handler mLoopAnimeHandler = new LoopAnimeHandler();

    /**
     * True after a drag or a pause; LoopAnimeHandler ignores MESSAGE_LOOPING while it is set, and
     * onPageSelected passes it to setLooping so a video repeats once auto-advance has stopped.
     */
    private boolean mIsStopAnimeLoop = false;

    private HnBlurBasePattern mBlurPattern;

    /**
     * Page whose video is playing, so onPageSelected can stop it before starting the newly
     * selected one.
     */
    private int mPreviousPos = 0;

    /**
     * Durations in milliseconds of the videos in mVideoRaws, same order; each is the delay before
     * advancing off that page.
     */
    private int[] mVideoDurations;

    private HwScrollView mScrollView;

    /**
     * True when UiUtils.isWhatEquipment returns 2; selects the horizontal activity and pager
     * layouts.
     */
    private boolean mLandscapeLayout = false;

    private RelativeLayout mPageLayout;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; a non-null value makes
     * bindCloudUserIdService unbind before binding again.
     */
    private ICloudAccount mHonorAccountInterface;

    private ServiceConnection mHonorIDServiceConnection;

    private SharedPreferences mSharedPreferences;

    /**
     * Held in a field because SharedPreferences keeps registered listeners only weakly, so a
     * lambda with no other reference could be collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSpListener;

    /**
     * Both lists must exist before the loop code indexes durations or walks pages.
     */
    private boolean checkValidArray() {
        if (mVideoRaws == null || mVideoDurations == null) {
            Log.w(TAG, "array is invalid");
            return false;
        }

        return true;
    }

    /**
     * Keeps text, dots and playback in step with the selected page, and stops the auto-advance
     * once the user drags.
     */
    public class VideoPageChangeListener implements HwViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // update description string.
            updateSummaryAndDescription(position);
            // The adapter is told the current page before the texture views are looked up.
            mVideoPageAdapter.setCurrentPagePosition(position);
            if (mSpotView != null) {
                // The dot index goes through IllustrationUtils.getPosition instead of using
                // position directly; initIntroAnime likewise selects the last dot first in
                // mirrored languages.
                mSpotView.setSelectedPage(IllustrationUtils.getPosition(mVideoPageAdapter, position));
            }

            // stop the previous video and play the current one.
            HnTextureView previousView = mVideoPageAdapter.getTargetTextureView(mPreviousPos);
            HnTextureView currentView = mVideoPageAdapter.getTargetTextureView(position);
            // The previous view is stopped before the new one starts; if the same page is selected
            // again both are the same view, so it stops and restarts.
            if (previousView != null) {
                previousView.stop();
            }
            if (currentView != null) {
                // Looping is off while auto-advance runs, so each video plays once and the handler
                // moves on after its duration; after a drag the video loops.
                currentView.setLooping(mIsStopAnimeLoop);
                currentView.start();
            }

            // Remembered so the next selection can stop this page's video.
            mPreviousPos = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {
            // Forwarded so the dot indicator animates with the swipe.
            mSpotView.onPageScrollStateChanged(state);
            switch (state) {
                case SCROLL_STATE_DRAGGING:
                    // clear the task when scrolling.
                    if (mLoopAnimeHandler == null) {
                        return;
                    }
                    // The loop stays off until startAnimeLoop runs again from initIntroAnime, on
                    // the next resume or configuration change.
                    mIsStopAnimeLoop = true;
                    mLoopAnimeHandler.removeMessages(MESSAGE_LOOPING);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Resets to page 0, plays its video once and schedules the first advance; called from each
     * onResume and after onConfigurationChanged rebuilds the view.
     */
    private void initIntroAnime() {
        mViewPager.setCurrentItem(0);
        mViewPager.setVisibility(View.VISIBLE);
        mSpotView.setVisibility(View.VISIBLE);

        if (UiUtils.isMirrorLanguage()) {
            // In a mirrored language page 0's dot is the last one, e.g. with 3 pages dot 2 is
            // selected.
            mSpotView.setSelectedPage(mVideoPageAdapter.getCount() - 1);
        } else {
            mSpotView.setSelectedPage(0);
        }

        HnTextureView view = mVideoPageAdapter.getTargetTextureView(0);
        if (view != null) {
            // Played once, since startAnimeLoop advances after this video's duration.
            view.setLooping(false);
            view.start();
        }
        startAnimeLoop();
    }

    /**
     * Installs the toolbar as the action bar with an up arrow and the app name, and clears the
     * start and end icons.
     */
    private void initToolbar(HwToolbar toolbar) {
        setActionBar(toolbar);
        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        ab.setTitle(R.string.app_name);
        ActionBarEx.setStartIcon(getActionBar(), false, null,
                null);
        ActionBarEx.setEndIcon(getActionBar(), false, null, null);
        // Up navigation just finishes the activity, skipped when it is already finishing.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        // Links the blur pattern to the toolbar and scroll view so the bar blurs the content
        // scrolled beneath it.
        UiUtils.setBlurPattern(this, mToolbar, mBlurPattern, mScrollView, null);
    }

    /**
     * Resolves a Uri for each raw id and reads its length, so mVideoDurations[i] pairs with
     * mVideoRaws.get(i); the array is reallocated from the current list size on each call.
     */
    private void initVideoDuration() {
        Context appContext = getBaseContext();
        if (mVideoRaws == null) {
            return;
        }

        mVideoDurations = new int[mVideoRaws.size()];
        for (int i = 0; i < mVideoRaws.size(); i++) {
            Uri videoUri = UiUtils.getVideoUri(appContext, (int) mVideoRaws.get(i));
            mVideoDurations[i] = UiUtils.getVideoDurationMillisecond(appContext, videoUri);
        }
    }

    /**
     * init illustration video
     */
    private void initVideoIllustration() {
        // Pad wins; a foldable uses fold assets only when unfolded and not a small fold screen,
        // otherwise phone assets.
        if (UiUtils.isPad()) {
            initVideoRawsForPad();
        } else if (CommonUtils.isFoldExpandState() && !CommonUtils.isSmallFoldScreen()) {
            initVideoRawsForFold();
        } else {
            initVideoRaws();
        }

        // Durations and adapter are both derived from mVideoRaws, so the list has to be filled
        // before these calls.
        initVideoDuration();
        buildPagerAdapter();
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setFocusableInTouchMode(true);
        mViewPager.requestFocus();
        mViewPager.setAdapter(mVideoPageAdapter);
        mSpotView = findViewById(R.id.nav_spots_view);
        if (mSpotView != null) {
            mSpotView.setViewPager(mViewPager);
            // The dot count equals the adapter's page count.
            mSpotView.setPageCount(mVideoPageAdapter.getCount());

            if (UiUtils.isMirrorLanguage()) {
                mSpotView.setSelectedPage(mVideoPageAdapter.getCount() - 1);
            }
        }

        mSummaryTextView = findViewById(R.id.summary);
        mDescTextView = findViewById(R.id.description);
        // Shows the texts for page 0 before any page change fires.
        updateSummaryAndDescription(0);

        VideoPageChangeListener listener = new VideoPageChangeListener();
        mViewPager.setOnPageChangeListener(listener);
        mViewPager.setCurrentItem(0);
        // A limit of count minus 1 keeps every page created, e.g. with 3 pages the two not shown
        // are retained, so each page's texture view stays available.
        mViewPager.setOffscreenPageLimit(mVideoPageAdapter.getCount() - 1);

        if (mPageLayout != null && mBlurPattern != null) {
            // Pads the landscape page layout so it clears the blurred toolbar.
            mBlurPattern.setPaddingForView(mPageLayout);
        }
    }

    private void initVideoRaws() {
        // Order matters: long-press, then circle, then the drag video, always present and always
        // last; setAdapterSummaryAndDescription uses the same checks and order for the texts.
        if (mVideoRaws != null && mVideoRaws.isEmpty()) {
            if (CommonUtils.getSupportLongPressOpenDoor()) {
                mVideoRaws.add(R.raw.long_press_picture);
            }
            if (CommonUtils.getSupportMagicCircle()) {
                mVideoRaws.add(R.raw.guide_circle_banner);
            }
            mVideoRaws.add(R.raw.text);
        }
    }

    private void initVideoRawsForFold() {
        // Same order and feature checks as initVideoRaws, with fold-sized assets.
        if (mVideoRaws != null && mVideoRaws.isEmpty()) {
            if (CommonUtils.getSupportLongPressOpenDoor()) {
                mVideoRaws.add(R.raw.long_press_picture_fold);
            }
            if (CommonUtils.getSupportMagicCircle()) {
                mVideoRaws.add(R.raw.guide_circle_banner_fold);
            }
            mVideoRaws.add(R.raw.text_fold);
        }
    }

    private void initVideoRawsForPad() {
        // Same order and feature checks as initVideoRaws, with pad-sized assets.
        if (mVideoRaws != null && mVideoRaws.isEmpty()) {
            if (CommonUtils.getSupportLongPressOpenDoor()) {
                mVideoRaws.add(R.raw.long_press_picture_pad);
            }
            if (CommonUtils.getSupportMagicCircle()) {
                mVideoRaws.add(R.raw.guide_circle_banner_pad);
            }
            mVideoRaws.add(R.raw.text_pad);
        }
    }

    private void initView() {
        // Decides both the activity layout here and the pager page layout in buildPagerAdapter.
        mLandscapeLayout = (UiUtils.isWhatEquipment(this)) == 2;
        if (mLandscapeLayout) {
            setContentView(R.layout.activity_any_door_horizonal);
            mPageLayout = findViewById(R.id.view_layout);
        } else {
            setContentView(R.layout.activity_any_door);
        }
        mToolbar = findViewById(R.id.tool_bar);
        mBlurPattern = findViewById(R.id.hn_blur_pattern);
        mScrollView = findViewById(R.id.scroll);
        // Paired with uninitPcLauncherState in onDestroy.
        CommonUtils.initPcLauncherState(getBaseContext());
        setBarColor();
        initToolbar(mToolbar);
        // The pager is built before the preference fragment is placed in the content container.
        initVideoIllustration();
        mListPreferenceFragment = new ListPreferenceFragment();
        // Each initView call replaces the fragment with a new one.
        transactionCommit(mListPreferenceFragment);
        setTitle(R.string.app_name);

        // show ability switch dialog.
        boolean isSmartOpen = Settings.System.getInt(getContentResolver(),
            "expand_switch", 1) == 0;
        // expand_switch defaults to 1, so isSmartOpen is true only when the setting is explicitly
        // 0; transgate_switch defaults to 0, so it must be set non-zero.
        boolean isTransGateOpen = Settings.System.getInt(getContentResolver(),
            "transgate_switch", 0) != 0;
        Object showTimeFromSp = Statistics.getValueFromSp(this, 0, "show_count");
        // The dialog is allowed only while the stored show_count is an Integer below 3; a missing
        // or non-Integer value blocks it.
        boolean isShowDialogTimeValid =
            showTimeFromSp instanceof Integer && ((Integer) showTimeFromSp) < 3;
        // All five checks must pass: not the oversea version, the date rule, both switches and the
        // show count.
        if (!CommonUtils.isOverseaVersion() && DateUtils.isShowDialogForTime(this) && isSmartOpen
            && isTransGateOpen && isShowDialogTimeValid) {
            // Posted with a 1000 ms delay on the main handler so it appears after the screen is
            // laid out.
            mLoopAnimeHandler.postDelayed(() -> {
                DialogUtils.showDialog(this);
            }, 1000);
        }

        CommonUtils.getDeviceUiAgentAbility(this);
        // The app's private default preference file, where the anydoor_switch key is stored.
        mSharedPreferences = getBaseContext().getSharedPreferences("com.hihonor.hnmagicportal_preferences",
            Context.MODE_PRIVATE);
        if (mSharedPreferences == null) {
            return;
        }
        // Reacts only to anydoor_switch, passing its new value, false when missing, to
        // onSwitchStateChanged.
        mSpListener = (sharedPreferences, key) -> {
            if ("anydoor_switch".equals(key)) {
                onSwitchStateChanged(sharedPreferences
                    .getBoolean("anydoor_switch", false));
            }
        };
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mSpListener);
    }

    /**
     * INVISIBLE keeps the menu view's space in the layout; invalidateOptionsMenu makes
     * onCreateOptionsMenu run again.
     */
    private void onSwitchStateChanged(boolean isChecked) {
        HwToolbarMenuView menuView = findViewById(R.id.expand_menu_view);
        menuView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        invalidateOptionsMenu();
    }

    /**
     * Builds summary and description id arrays with the same feature checks and order as the video
     * list, so index i of each matches video i; e.g. with long-press off and circle on, all three
     * arrays hold two entries, circle then drag.
     */
    private void setAdapterSummaryAndDescription(VideoPagerAdapter.PageInfo pageInfo) {
        final List<Integer> summaryList = new ArrayList<>(mVideoRaws.size());
        if (CommonUtils.getSupportLongPressOpenDoor()) {
            summaryList.add(R.string.long_press_open_door_and_text);
        }
        if (CommonUtils.getSupportMagicCircle()) {
            summaryList.add(R.string.preference_circle_title);
        }
        summaryList.add(R.string.settings_trans_gate_drag_title);

        final List<Integer> description = new ArrayList<>(mVideoRaws.size());
        if (CommonUtils.getSupportLongPressOpenDoor()) {
            description.add(R.string.long_press_open_door_and_description);
        }
        if (CommonUtils.getSupportMagicCircle()) {
            description.add(R.string.pager_circle_description);
        }
        description.add(R.string.settings_trans_gate_drag_summary);
        // The int arrays are new copies, so clearing the lists below does not empty the page info.
        pageInfo.setSummaries(summaryList.stream().mapToInt(Integer::intValue).toArray());
        pageInfo.setDescriptions(description.stream().mapToInt(Integer::intValue).toArray());
        pageInfo.setVideoRaws(mVideoRaws.stream().mapToInt(Integer::intValue).toArray());
        summaryList.clear();
        description.clear();
    }

    private void setBarColor() {
        // Only the portrait layout has activity_layout; giving it focus here keeps focus on the
        // page root at start.
        if (!mLandscapeLayout) {
            LinearLayout mLayout = findViewById(R.id.activity_layout);
            mLayout.setFocusable(true);
            mLayout.setFocusableInTouchMode(true);
            mLayout.requestFocus();
        }
        NotchUtils.setStatusBarColor(AnyDoorActivity.this, getWindow());
    }

    /**
     * Clears the stop flag and any pending advance before scheduling one, so repeated calls leave
     * a single MESSAGE_LOOPING queued, due after the first video's length; the list always holds
     * the drag video, so index 0 exists.
     */
    private void startAnimeLoop() {
        Log.i(TAG, "start anime loop");
        mIsStopAnimeLoop = false;
        mLoopAnimeHandler.removeMessages(MESSAGE_LOOPING);

        if (!checkValidArray()) {
            return;
        }

        if (mVideoDurations == null) {
            return;
        }

        mLoopAnimeHandler.sendEmptyMessageDelayed(MESSAGE_LOOPING, mVideoDurations[0]);
    }

    /**
     * Stops the video of every page, not only the current one, using the video list size as the
     * page count.
     */
    private void stopAnimLoop() {
        Log.i(TAG, "stop anime loop");
        mLoopAnimeHandler.removeMessages(MESSAGE_LOOPING);
        mIsStopAnimeLoop = true;

        if (!checkValidArray()) {
            return;
        }

        final int size = mVideoRaws.size();
        for (int i = 0; i < size; i++) {
            HnTextureView view = mVideoPageAdapter.getTargetTextureView(i);
            if (view != null) {
                view.stop();
            }
        }
    }

    /**
     * Puts the fragment in the content_fragment container.
     */
    private void transactionCommit(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // put the fragment into the content container
        transaction.replace(R.id.content_fragment, fragment);
        transaction.commit();
    }

    /**
     * Fills the summary and description for a page from the adapter's page info; an out-of-range
     * position or a zero id hides that text view with GONE.
     */
    private void updateSummaryAndDescription(int position) {
        if (mVideoPageAdapter == null || mSummaryTextView == null || mDescTextView == null) {
            return;
        }

        // set summary string
        VideoPagerAdapter.PageInfo info = mVideoPageAdapter.getPageVideoInfo();
        if (info == null) {
            return;
        }
        final int[] summaries = info.getSummaries();
        if (ArrayUtils.isValidIndex(summaries, position)
                && summaries[position] != 0) {
            int summaryId = summaries[position];
            // Each string is a format taking the app name as its argument.
            mSummaryTextView.setText(
                String.format(this.getString(summaryId), getString(R.string.app_name)));
        } else {
            mSummaryTextView.setVisibility(View.GONE);
        }

        final int[] descriptions = info.getDescriptions();
        if (ArrayUtils.isValidIndex(descriptions, position)
                && descriptions[position] != 0) {
            int descriptionId = descriptions[position];
            mDescTextView.setText(
                String.format(this.getString(descriptionId), getString(R.string.app_name)));
        } else {
            mDescTextView.setVisibility(View.GONE);
        }

        // When the adapter reports the app installed, the description is rebuilt with a bold, blue
        // clickable span for this page, and LinkMovementMethod lets taps reach it; otherwise the
        // link text is removed.
        if (mVideoPageAdapter.isAppInstalled(AnyDoorActivity.this)) {
            PagerNoUnderlineClickSpan span = new PagerNoUnderlineClickSpan(
                    AnyDoorActivity.this, position);
            mDescTextView.setText(mVideoPageAdapter.getBoldAndBlueString(
                    mDescTextView.getText().toString(), span));
            mDescTextView.setMovementMethod(new LinkMovementMethod());
        } else {
            Log.i(TAG, "PLAYING_SKILL_APP_PACKAGE is not exist.");
            mDescTextView.setText(mVideoPageAdapter.deleteLinkText(mDescTextView.getText()
                    .toString()));
        }
    }

    /**
     * Bound to the main looper, so the advance runs on the UI thread and can touch the pager
     * directly.
     */
    private class LoopAnimeHandler extends Handler {
        LoopAnimeHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Stale or other messages, a stopped loop or an active screen reader end the chain,
            // since nothing is rescheduled.
            if (MESSAGE_LOOPING != msg.what
                || mIsStopAnimeLoop || AccessibilityUtils.isScreenReaderEnable(AnyDoorActivity.this)) {
                Log.d(TAG, "handleMessage: msg.what = " + msg.what);
                return;
            }

            int position;
            int currentItem = mViewPager.getCurrentItem();
            // Wraps after the last page: with 3 videos current item 2 goes to 0, and item 0 goes
            // to 1.
            if (currentItem >= mVideoRaws.size() - 1) {
                position = 0;
            } else {
                position = currentItem + 1;
            }
            // Selecting the page triggers onPageSelected, which stops the old video and starts the
            // new one.
            mViewPager.setCurrentItem(position, true);
            // Cleared before resending so only one advance stays queued.
            removeMessages(MESSAGE_LOOPING);
            if (mVideoDurations == null) {
                return;
            }
            if (position < 0 || position >= mVideoDurations.length) {
                return;
            }
            // The next advance waits for the newly shown video's duration.
            sendEmptyMessageDelayed(MESSAGE_LOOPING, mVideoDurations[position]);
        }
    }

    /**
     * init page adapter
     *
     * @return adapter corresponding to pages
     */
    protected HwPagerAdapter buildPagerAdapter() {
        // Fills the page texts and video ids, then picks the portrait or landscape page layout and
        // keeps the adapter in mVideoPageAdapter.
        VideoPagerAdapter.PageInfo pageVideoInfo = new VideoPagerAdapter.PageInfo();
        setAdapterSummaryAndDescription(pageVideoInfo);
        pageVideoInfo.setIsSquare(true);
        mVideoPageAdapter = new VideoPagerAdapter(this, pageVideoInfo);
        int pageLayout = R.layout.pager_anydoor;
        if (mLandscapeLayout) {
            pageVideoInfo.setIsLand(true);
            pageLayout = R.layout.pager_anydoor_horizonal;
        }
        // The adapter inflates each page from this layout.
        mVideoPageAdapter.setPageLayoutRes(pageLayout);
        return mVideoPageAdapter;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The whole view, pager and fragment are rebuilt for the new configuration, then page 0
        // plays again.
        initView();
        initIntroAnime();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account service is bound only in cloud debug mode, on a background task via
        // MultiTaskUtils.
        if (CommonUtils.isCloudDebugModeEnable(this)) {
            Log.i(TAG, "bind Cloud UserId Service ");
            MultiTaskUtils.executeTask(() -> {
                bindCloudUserIdService(this);
            });
        }
        initView();

        // show smart device abilities
        SmartAbilitySwitchUtil.showAbilityDialogProcess(this, true);
        // Checks the app market for an update each time the activity is created.
        new MarketUpdate(this).checkUpdateFromAppMarket();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu, for the oversea version or when the smart switch
        // is off.
        if (CommonUtils.isOverseaVersion() || !CommonUtils.isSmartOpen(this)) {
            return false;
        }
        if (menu == null) {
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_any_door_home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the ability dialog, releases the launcher state and unbinds the account
        // service.
        SmartAbilitySwitchUtil.getInstance().dismiss();
        CommonUtils.uninitPcLauncherState(getBaseContext());

        unBindHonorIDService(this);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Uses reflection on the framework menu class so overflow items show their icons; a
        // missing method or denied access is only logged and the menu opens as usual.
        if (menu != null && "MenuBuilder".equalsIgnoreCase(menu.getClass().getSimpleName())) {
            try {
                @SuppressLint({"DiscouragedPrivateApi", "SoonBlockedPrivateApi"})
                Method method = menu.getClass()
                        .getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                method.setAccessible(true);
                method.invoke(menu, true);
            } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                Log.d(TAG, e.getLocalizedMessage() + "  onMenuOpened: " + e.getMessage());
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The expand business entry opens ExpandBusinessActivity; other items go to the default
        // handling.
        if (item.getItemId() == R.id.menu_expand_business) {
            Intent intent = new Intent(this, ExpandBusinessActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the loop and every video while the screen is hidden; onResume starts them again.
        stopAnimLoop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no adapter yet, one is built from fresh page info; in portrait a new adapter
        // reusing the current page info is set on the pager on each resume, so pages are
        // re-created before page 0 plays.
        if (mVideoPageAdapter == null) {
            VideoPagerAdapter.PageInfo pageVideoInfo = new VideoPagerAdapter.PageInfo();
            setAdapterSummaryAndDescription(pageVideoInfo);
            pageVideoInfo.setIsSquare(true);
            mVideoPageAdapter = new VideoPagerAdapter(this, pageVideoInfo);
        }
        if (!mLandscapeLayout) {
            VideoPagerAdapter.PageInfo pageVideoInfo = mVideoPageAdapter.getPageVideoInfo();
            mVideoPageAdapter = new VideoPagerAdapter(this, pageVideoInfo);
            mViewPager.setAdapter(mVideoPageAdapter);
        }
        initIntroAnime();
    }

    /**
     * The intent action comes from getCloudAccountService; after binding, onServiceConnected logs
     * in with this package's name and a Bundle of two int options, and loginResult stores the
     * resulting user id in HispInfoManager.
     */
    public void bindCloudUserIdService(Context context) {
        Intent intent = new Intent();
        intent.setPackage(HONOR_ID);
        intent.setAction(getCloudAccountService(context));
        if (mHonorAccountInterface != null) {
            unBindHonorIDService(context);
        }
        mHonorIDServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i(TAG, "cloudService connected success");
                mHonorAccountInterface = ICloudAccount.Stub.asInterface(service);
                Bundle options = new Bundle();
                // Both option values are parsed from fixed decimal strings into ints.
                options.putInt("loginChannel", Integer.parseInt("99000000"));
                options.putInt("reqClientType", Integer.parseInt("99"));
                try {
                    mHonorAccountInterface.login(context.getPackageName(), options,
                            new IHnIDCallback.Stub() {
                                @Override
                                public void loginResult(int resultCode, Bundle bundle) {
                                    Log.i(TAG, "The retCode is " + resultCode);
                                    // On success the userId from the result bundle is stored; any
                                    // other code stores "-1".
                                    if (resultCode == ERROR_CODE_SUCCESS) {
                                        String userId = bundle.getString("userId");
                                        HispInfoManager.setmUserId(userId);
                                        Log.i(TAG, "get userId success");
                                    } else {
                                        HispInfoManager.setmUserId("-1");
                                        Log.e(TAG, "get userId error");
                                    }
                                }

                                @Override
                                public void qrCodeLoginResult(int resultCode, String countdown) {}

                                @Override
                                public void getQrContentResult(int resultCode, String qrcode) {
                                }

                                @Override
                                public void logoutResult(int resultCode) {
                                }

                                @Override
                                public void getRealNameStatusResult(int resultCode,
                                        String realNameStatusDetail) {
                                }

                                @Override
                                public void getRealNameInfoResult(int resultCode, Bundle bundle) {
                                }

                                @Override
                                public void hyperTerminalResult(int resultCode, Bundle bundle) {
                                }

                                @Override
                                public void getIntentResult(int resultCode, Intent intent) {
                                }
                            });
                } catch (RemoteException e) {
                    Log.e(TAG, "HonorID: login failed " + e.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mHonorAccountInterface = null;
                Log.i(TAG, "HonorID: onServiceDisconnected");
            }
        };
        // A false result means the bind did not start and onServiceConnected will not be called.
        boolean isSuccess = context.bindService(intent, mHonorIDServiceConnection,
                Context.BIND_AUTO_CREATE);
        if (!isSuccess) {
            Log.e(TAG, "bind HonorID service failed");
        }
    }

    /**
     * The connection field is cleared only when unbinding succeeds; an IllegalArgumentException
     * from unbinding is caught and logged.
     */
    public void unBindHonorIDService(Context context) {
        com.hihonor.hntransgate.utils.Log.i(TAG, "collectCenter: unbind");
        if (mHonorIDServiceConnection != null && context != null) {
            try {
                context.unbindService(mHonorIDServiceConnection);
                mHonorIDServiceConnection = null;
            } catch (IllegalArgumentException e) {
                com.hihonor.hntransgate.utils.Log.e(TAG,
                        "unbind honorId service IllegalArgumentException");
            }
        }
    }

    /**
     * Returns true when at least one service in the HONOR_ID package resolves the given action; a
     * null PackageManager or no match gives false.
     */
    public static boolean hasActionInHnIDService(Context context, String checkString) {
        List<ResolveInfo> listAll;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(checkString);
        intent.setPackage(HONOR_ID);
        if (pm != null) {
            listAll = pm.queryIntentServices(intent, 0);
        } else {
            listAll = null;
        }
        if (listAll != null) {
            return !listAll.isEmpty();
        }
        return false;
    }

    /**
     * Prefers HNICLOUD_SERVICE, then ICLOUD_SERVICE, and returns null when neither action
     * resolves.
     */
    public static String getCloudAccountService(Context context) {
        if (hasActionInHnIDService(context, HNICLOUD_SERVICE)) {
            return HNICLOUD_SERVICE;
        } else if (hasActionInHnIDService(context, ICLOUD_SERVICE)) {
            return ICLOUD_SERVICE;
        } else {
            return null;
        }
    }
}
