/*
 * Runs a series of gesture-teaching pages in one container, one page after another. onCreate reads
 * whether the screen was opened from the upgrade guide and makes the window immersive. It records
 * the device form and may force portrait before it builds the page list and shows the first page.
 * Each page reports back through DoorGuideProcessListener. When a page ends, either the activity
 * finishes because no page is left, or a black mask fades in while a delayed handler message
 * advances to the next page. swingStudyIndex is the cursor shared by these steps, and onDestroy
 * reports the tracking flags.
 */
package com.hihonor.hntransgate.instruction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 隔空手势教学界面
 *
 */
public class AnyDoorGuideActivity extends FragmentActivity implements DoorGuideProcessListener {
    private static final String TAG = "AnyDoorGuideActivity";

    /**
     * Both values are milliseconds. The mask set waits 500 ms and then runs 500 ms, so it ends
     * about 1000 ms after it starts, which matches the 1000 ms delay of the next-page message.
     */
    private static final int STUDY_MASK_ANIMATION_DURATION = 500;

    private static final int STUDY_MASK_ANIMATION_DELAY = 500;

    /**
     * Read from the intent in onCreate; when true, initFragment adds only the long-press page.
     */
    private boolean mIsFromUpgradeGuide = false;

    /**
     * These three fields are filled by setStatus and read by the portrait check in onCreate, so
     * setStatus must run before that check.
     */
    private boolean mIsFoldable;

    private boolean mIsFoldInner;

    private boolean mIsPad;

    /**
     * Raw list of BaseGuideFragment in display order. onDestroy clears it and sets it to null.
     */
    private List fragments = new ArrayList();

    /**
     * Holds the activity through a WeakReference, so a queued delayed message does not keep a
     * finished activity reachable.
     */
    private DoorGuideHandler mHandler = new DoorGuideHandler(this);

    // 当前studyFragment Index
    private int swingStudyIndex = 0;

    // 用于埋点
    public boolean mIsDragInPage = false;

    /**
     * Together with mIsDragInPage, these flags are read here only by reportTryTransGate, which
     * sends them in declaration order after a leading true.
     */
    public boolean mTriggerMagicGate = false;

    public boolean mIsCircleInPage = false;

    public boolean mCircleTriggerMagicGate = false;

    private static class DoorGuideHandler extends Handler {
        private WeakReference mContext;
        private DoorGuideHandler(AnyDoorGuideActivity activity) {
            mContext = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mContext == null) {
                return;
            }
            AnyDoorGuideActivity activity = (AnyDoorGuideActivity) mContext.get();
            Log.i(TAG, "handleMessage = " + msg.what);
            // Only what == 1, posted by transGateGuideEnd, is handled; any other code is ignored.
            switch (msg.what) {
                case 1:
                    activity.nextGuideFragment();
                    break;
                default:
                    break;
            }
        }
    }

    // 添加主界面指引Fragment
    private void initFragment() {
        // 支持长按开门时添加长按手势教学页面
        if (CommonUtils.getSupportLongPressOpenDoor()) {
            BaseGuideFragment longPressFragment = new GuideLongPressFragment();
            longPressFragment.setDoorGuideProcessListener(this);
            fragments.add(longPressFragment);
        }

        // 升级引导过程只需指引长按手势
        if (!mIsFromUpgradeGuide) {
            // The circle page goes before the door page, so the full order is long press, circle,
            // door, with each page added only when its check passes.
            if (CommonUtils.getSupportMagicCircle()) {
                BaseGuideFragment circleFragment = new GuideCircleFragment();
                circleFragment.setDoorGuideProcessListener(this);
                fragments.add(circleFragment);
            }

            BaseGuideFragment fragment = new GuideDoorFragment();
            fragment.setDoorGuideProcessListener(this);
            fragments.add(fragment);
        }
        // Shows the first page. If the list is empty (for example, an upgrade guide on a device
        // without long-press support), nextGuideFragment only logs and the container stays empty.
        nextGuideFragment();
    }

    // 添加下一个指引Fragment
    private void nextGuideFragment() {
        // swingStudyIndex points at the next page to show, not the one on screen. With three
        // pages, after the third is shown it equals 3, which transGateGuideEnd reads as "no page
        // left".
        Log.i(TAG, "nextSwingGuideFragment : swingStudyIndex = " + swingStudyIndex);
        if (swingStudyIndex >= fragments.size()) {
            Log.e(TAG, "no fragment to next");
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes the page currently in the container, so that page's own teardown in
        // BaseGuideFragment.onDestroy runs.
        ft.replace(R.id.motion_swing_guide_container, (Fragment) fragments.get(swingStudyIndex));
        // Allowing state loss lets the delayed handler call commit even after the activity state
        // has been saved, without the transaction throwing.
        ft.commitAllowingStateLoss();
        swingStudyIndex++;
    }

    /**
     * mMask is the page's image view. Both it and the full-screen mask turn black and are raised
     * to Z 2000 so they draw over the page. Both fade in together and are hidden with GONE at the
     * end.
     */
    private void playMaskAnimator(HwImageView mMask) {
        // 找到指引全屏mask，设置mask遮盖Guide内容
        HwImageView mDoorMaskView = findViewById(R.id.door_guide_mask);
        mDoorMaskView.setImageDrawable(new ColorDrawable(Color.BLACK));
        mDoorMaskView.setZ(2000.0f);
        mMask.setImageDrawable(new ColorDrawable(Color.BLACK));
        mMask.setZ(2000.0f);
        // Kept invisible through the 500 ms start delay; the start listener below shows it only
        // once its fade begins.
        mMask.setVisibility(View.INVISIBLE);

        // magic图像渐显动画
        ObjectAnimator maskAnimator = ObjectAnimator.ofFloat(mMask, "alpha", 0.0f, 1.0f);
        // 指引渐隐动画
        ObjectAnimator doorMaskAnimator = ObjectAnimator.ofFloat(mDoorMaskView, "alpha", 0.0f, 1.0f);

        // magic栏动画开始后立即显示
        maskAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mMask.setVisibility(View.VISIBLE);
            }
        });

        // 等指引动画快结束后，显示mask，避免重叠混合闪动
        doorMaskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A fraction above 0.9 is roughly the last 50 ms of the 500 ms run.
                if (animation.getAnimatedFraction() > 0.9) {
                    mDoorMaskView.setVisibility(View.VISIBLE);
                }
            }
        });

        // 隐藏指引
        doorMaskAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding both views at the end keeps them from covering the page that the handler
                // message swaps in at about the same moment.
                mMask.setVisibility(View.GONE);
                mDoorMaskView.setVisibility(View.GONE);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(maskAnimator, doorMaskAnimator);
        animatorSet.setDuration(STUDY_MASK_ANIMATION_DURATION);
        animatorSet.setStartDelay(STUDY_MASK_ANIMATION_DELAY);
        animatorSet.setInterpolator(AnimationUtils.loadInterpolator(this, R.anim.ges_cubic_bezier_interpolator_type_33_33));
        animatorSet.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.preference_try);
        // 获取Activity传参
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to false when the extra is absent.
            mIsFromUpgradeGuide = intent.getBooleanExtra("is_from_upgrade_guide", false);
            Log.i(TAG, "The value is " + mIsFromUpgradeGuide);
        }
        Window window = this.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Assigns the flags field outright, so it replaces any flags already in the window
        // attributes rather than adding to them.
        windowParams.flags = 4096;
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(windowParams);
        layoutParamsEx.setDisplaySideMode(1);
        WindowManagerEx.LayoutParamsEx.setDisplayCutoutModeAlways(windowParams);
        // Lays the content out under the status and navigation bars and hides both bars. Sticky
        // immersive mode lets a swipe show them only briefly.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Must come before the condition below, which reads the fields this sets.
        setStatus();
        // 手机、折叠屏外屏、小折叠屏需保持竖屏
        if ((mIsFoldable && !mIsFoldInner)
                || !mIsPad && !mIsFoldable
                || CommonUtils.isSmallFoldScreen()) {
            // This branch covers phones, a foldable on its outer screen, and small foldables. If
            // the orientation is not portrait, it requests portrait and returns, so this pass sets
            // no content and builds no pages.
            int mOrientation = getResources().getConfiguration().orientation;
            Log.i(TAG, "setPortrait " + mOrientation);
            if (mOrientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return;
            }
        }
        // 锁定当前屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // The layout must be in place before initFragment, because its transaction targets
        // motion_swing_guide_container.
        setContentView(R.layout.door_guide_layout);
        initFragment();
    }

    private void setStatus() {
        mIsFoldable = HwFoldScreenManagerEx.isFoldable();
        // Holds only on foldable devices whose display mode reads 1.
        mIsFoldInner = mIsFoldable && (HwFoldScreenManagerEx.getDisplayMode() == 1);
        mIsPad = UiUtils.isPad();
        Log.i(TAG, "mIsFoldable: " + mIsFoldable + ", mIsFoldInner: " + mIsFoldInner + ", mIsPad: " + mIsPad);
    }

    @Override
    public void closeButtonClick() {
        Log.i(TAG, "swing guide close button has been click");
        CommonUtils.finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        reportTryTransGate();
        if (fragments != null) {
            fragments.clear();
            fragments = null;
        }
        // Removing pending messages stops a queued next-page message from running after
        // destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void transGateGuideEnd(HwImageView mMask) {
        Log.i(TAG, "transGateGuideEnd");
        // Example with three pages: when the third page ends, the index is already 3, so the
        // activity finishes instead of fading in the mask.
        if (swingStudyIndex >= fragments.size()) {
            Log.e(TAG, "no fragment to next, study end");
            CommonUtils.finishActivity(this);
            return;
        }

        // 通知Guide处完成，转交magic弹出
        mHandler.sendEmptyMessageDelayed(1, 1000L);
        // runOnUiThread lets this callback arrive on any thread. The mask then starts after its
        // 500 ms delay and ends near the moment the 1000 ms message shows the next page.
        runOnUiThread(() -> playMaskAnimator(mMask));
    }

    /**
     * Sends five booleans in a fixed order: true first, then drag seen, drag triggered, circle
     * seen, circle triggered.
     */
    private void reportTryTransGate() {
        List<Boolean> info = new ArrayList<>();
        info.add(true);
        info.add(mIsDragInPage);
        info.add(mTriggerMagicGate);
        info.add(mIsCircleInPage);
        info.add(mCircleTriggerMagicGate);
        HiViewReport.reportData(this, 991330043, info);
    }
}
