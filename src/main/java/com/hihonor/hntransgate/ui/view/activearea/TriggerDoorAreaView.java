/*
 * Handles drags over one side of the screen and decides when a drag has stayed long enough, with
 * valid data, to open the door. The view posts numbered messages to mUiHandler for that work.
 * During a drag it fades and stretches a guide view as the finger moves, and it drives the partner
 * view set by setAnotherView in the same way. Timing and readiness flags are shared through the
 * open-door state held by TransGateStateManager. setAnotherView must be called before any location
 * event arrives, because onDrag calls the partner with no null check. setAnimationView must also
 * come first, or the guide animations are skipped.
 */
package com.hihonor.hntransgate.ui.view.activearea;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.instruction.GuideState;
import com.hihonor.hntransgate.serviceload.BinderServiceUtil;
import com.hihonor.hntransgate.serviceload.BrainConnectUtil;
import com.hihonor.hntransgate.ui.interaction.TransGateLogicCenter;
import com.hihonor.hntransgate.ui.settings.utils.ToastManager;
import com.hihonor.hntransgate.ui.view.director.CardGuidanceManager;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.TransGateConstants;
import com.hihonor.hntransgate.utils.TransGateState;
import com.hihonor.hntransgate.utils.TransGateStateManager;

import java.util.ArrayList;
import java.util.List;

public class TriggerDoorAreaView extends BaseActiveAreaView {

    private static final String TAG = "TriggerDoorAreaView";

    /**
     * Set while the 150 ms fade-in runs and cleared when it ends or is cancelled, so
     * startGuideAnimator does not start a second fade over it.
     */
    public boolean mIsGuideAnimatorRunning = false;

    private AnimatorSet mGuideAnimator = new AnimatorSet();

    private ObjectAnimator mDismissAnimator;

    private View mAnimationView;

    /**
     * Makes the invalid-data toast and message 19 happen only once per stay in the zone.
     * ACTION_DRAG_EXITED clears it.
     */
    private boolean mIsFirstAskOpened = false;

    /**
     * Makes sure only one fetch of missing data is started per drag. ACTION_DROP clears it.
     */
    private boolean mIsUpdateData = false;

    /**
     * Makes message 9 go out only once per door cycle. setIsDoorOpened(false) clears it.
     */
    private boolean isScreenShotDone = false;

    private float mGuideAnimAlphaValue;

    /**
     * Time of the latest ACTION_DRAG_LOCATION, measured against mEnterTime for the minimum and
     * maximum open-door times.
     */
    private long mLocationTime;

    private Context mContext;

    private Interpolator mSharpCurveInterpolator;

    private Interpolator mStandardCurveInterpolator;

    private ObjectAnimator mCycleAnimator;

    private Toast mToast;

    /**
     * Limits the no-network toast to once per entry into the zone. ACTION_DRAG_ENTERED clears it.
     */
    private boolean mIsHasToasted = false;

    /**
     * Partner view on the other side of the screen. Both guide views are updated from whichever
     * view gets the drag events.
     */
    private TriggerDoorAreaView mAnotherView;

    private int mScreenWidthPx;
    private int mHalfScreenWidthPx;
    public int mTwoThirdsScreenWidthPx;
    public int mOneThirdsScreenWidthPx;
    private int mScreenHeightPx;

    private float mGuideViewStartScaleX;
    private float mGuideViewEndScaleX;
    private float mGuideViewOpenDoorScaleX;
    private float mGuideViewOpenDoorScaleY;
    private long mEnterTime;

    /**
     * X position where the guide animation was last started. A move farther than stopAnimationDis
     * from it cancels the running fade-in.
     */
    private float mLastDragPosX = 0;

    /**
     * Set by setIsDoorOpened when a door that was opening is reported closed. The next location
     * event then restarts the guide animation.
     */
    public boolean mIsDoorClosing = false;

    /**
     * Makes message 11 go out only once.
     */
    private boolean mIsDefaultServiceInfoLoaded = false;

    /**
     * Constructor.
     * @param context are the android context
     * @param attrs are the view attrs
     */
    public TriggerDoorAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Screen fractions are fixed here from the display width. For example, 1080 px gives half
        // 540, two thirds 720 and one third 360. These are the target x positions used by
        // getGuideAnimValue.
        this.mContext = context;
        // 框架插值器资源
        mSharpCurveInterpolator = AnimationUtils.loadInterpolator(getContext(), 34078724);
        mStandardCurveInterpolator = new FastOutSlowInInterpolator();
        mScreenWidthPx = mContext.getResources().getDisplayMetrics().widthPixels;

        mHalfScreenWidthPx = (int) (0.5F * mScreenWidthPx);
        mTwoThirdsScreenWidthPx = (int) (mScreenWidthPx * 2.0F / 3.0F);
        mOneThirdsScreenWidthPx = (int) (mScreenWidthPx * 1.0F / 3.0F);
        mScreenHeightPx = mContext.getResources().getDisplayMetrics().heightPixels;
        mGuideViewStartScaleX = mContext.getResources().getFloat(R.dimen
            .guide_view_start_scale_x);
        mGuideViewEndScaleX = mContext.getResources().getFloat(R.dimen
            .guide_view_end_scale_x);
        mGuideViewOpenDoorScaleX = mContext.getResources().getFloat(R.dimen
            .guide_view_open_door_scale_x);
        mGuideViewOpenDoorScaleY = mContext.getResources().getFloat(R.dimen
            .guide_view_open_door_scale_y);
    }

    /**
     * Checks are made in order and any failure returns false. It fails if the door is already
     * opening or the minimum time is not reached. For a drag not created by instruction, it then
     * handles data that is missing from the database. Next it requires valid data from
     * TransGateStateManager. Inside the guide activity it returns true at once and skips the later
     * steps. Otherwise it records the maximum time, asks for a pre-draw, and leaves the final
     * answer to the shared open-door state.
     */
    private boolean isAbleToOpenDoor() {
        if (mIsDoorOpening
                || !TransGateStateManager.getInstance().getTransGateState()
                    .mOpenDoorState.mIsOverMinTime) {
            return false;
        }
        if (!mIsCreateByInstruction) {
            // With network, a one-time fetch is started and the check goes on. Without network,
            // the toast is shown once per entry and opening is refused.
            if (!HispInfoManager.isHispInfoInDb(mContext)) {
                if (CommonUtils.getNetWorkStateInChinaVersion(mContext)) {
                    if (!mIsUpdateData) {
                        mIsUpdateData = true;
                        HispInfoManager.getIntentList(mContext);
                        Log.w(TAG, "hisp info not download");
                    }
                } else {
                    if (mIsHasToasted) {
                        return false;
                    }
                    // The toast is reused so later entries show the same instance. ACTION_DROP
                    // cancels it.
                    if (mToast == null) {
                        mToast = Toast.makeText(getContext(), R.string.need_connect_net,
                            Toast.LENGTH_LONG);
                    }
                    mToast.show();
                    mIsHasToasted = true;
                    mUiHandler.sendEmptyMessage(19);
                    Log.w(TAG, "need connect to network");
                    return false;
                }
            }
        }
        boolean ableToOpenDoor = TransGateStateManager.getInstance().isAbleToOpenDoor();
        int limitedState = TransGateStateManager.getInstance().getLimitedState();
        // The toast and message 19 happen only on the first refusal in a stay. Later calls just
        // return false until the drag leaves the zone.
        if (!ableToOpenDoor) {
            Log.e(TAG, "data is inValid, open door false");
            if (mIsFirstAskOpened) {
                return false;
            }
            mIsFirstAskOpened = true;
            mUiHandler.sendEmptyMessage(19);
            if (limitedState == TransGateConstants.WORD_LIMIT) {
                ToastManager.getInstance().showToast(
                        mContext, mContext.getString(R.string.limit_word,
                                String.valueOf(3000)));
            } else {
                ToastManager.getInstance().showToast(mContext,
                        mContext.getString(R.string.not_support_file));
            }
            return false;
        }
        if (GuideState.getInstance().isInGuideActivity()) {
            return true;
        }
        // For example, entering at time 0 and moving at 2300 ms or later sets the max-time flag.
        // This flag is set here only when the earlier checks passed.
        if (mLocationTime - mEnterTime >= 2300) {
            TransGateStateManager.getInstance().getTransGateState().mOpenDoorState.mIsOverMaxTime = true;
            Log.i(TAG, "Open door condition, max time ready.");
        }
        CardGuidanceManager.getInstance().cancelHnBubblePop();
        if (TransGateStateManager.getInstance().getTransGateState().isAbleToPreDrawView()) {
            mUiHandler.sendEmptyMessage(13);
        }
        return TransGateStateManager.getInstance().getTransGateState().isAbleToOpenDoor();
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // ACTION_DROP returns false and every other handled action returns true. That keeps this
        // view getting the rest of the drag while refusing the drop itself.
        if (event == null) {
            return false;
        }
        if (mIsCreateByInstruction && !mIsResponseToDragEvent) {
            return false;
        }

        int action = event.getAction();
        Log.d(TAG, "action drag: " + action);
        TransGateState transGateState = TransGateStateManager.getInstance().getTransGateState();
        long elapseTime;
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Event coordinates are local to this view. Adding getX and getY turns them into
                // the parent's coordinates, which the guide view and the screen fractions use.
                float x = event.getX() + getX();
                float y = event.getY() + getY();
                startAnimator(x, y);
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // Once opening has begun, both guide views are hidden and the timing logic below
                // is skipped for this event.
                if (mIsDoorOpening) {
                    Log.i(TAG, "ACTION_DRAG_LOCATION when door opening");
                    setGuideAnimViewAlphaValue(0);
                    mAnotherView.setGuideAnimViewAlphaValue(0);
                    break;
                }
                x = event.getX() + getX();
                y = event.getY() + getY();

                if (mIsDoorClosing && !mIsCreateByInstruction) { //left/rightView都需修改状态
                    startAnimator(x, y);
                    mIsDoorClosing = false;
                    mAnotherView.mIsDoorClosing = false;
                } else {
                    // The fade-in is cancelled only after a large horizontal move away from the
                    // start point, so small jitter lets it finish.
                    if (Math.abs(mLastDragPosX - x) > stopAnimationDis) {
                        cancelGuideAnimator();
                        mAnotherView.cancelGuideAnimator();
                    }
                    setGuideAnimViewYAndScaleX(x, y);
                    mAnotherView.setGuideAnimViewYAndScaleX(x, y);
                    // Each view fades toward its own target. With a 1080 px screen, the left view
                    // fades toward 720 and the right view toward 360.
                    if (mIsLeftPos) {
                        setGuideAnimViewAlphaValue(getGuideAnimValue(x, mTwoThirdsScreenWidthPx));
                        mAnotherView.setGuideAnimViewAlphaValue(mAnotherView
                            .getGuideAnimValue(x, mOneThirdsScreenWidthPx));
                    } else {
                        setGuideAnimViewAlphaValue(getGuideAnimValue(x, mOneThirdsScreenWidthPx));
                        mAnotherView.setGuideAnimViewAlphaValue(mAnotherView
                                .getGuideAnimValue(x, mTwoThirdsScreenWidthPx));
                    }
                }

                mLocationTime = System.currentTimeMillis();
                elapseTime = mLocationTime - mEnterTime;
                // For example, with entry at 0, the first location event after 270 ms posts
                // message 9 once. Any queued copy is removed first so only one is pending.
                if (!isScreenShotDone && elapseTime > 270L) {
                    isScreenShotDone = true;
                    mUiHandler.removeMessages(9);
                    mUiHandler.sendEmptyMessage(9);
                }
                // The default service is shown after the service info has timed out, and only when
                // the default info is ready or less than 100 ms remain before the 2300 ms mark. So
                // from 2201 ms on, it no longer waits for readiness.
                boolean isAbleToShowDefaultService = transGateState.mOpenDoorState
                    .mIsServiceInfoTimeOut
                    && (transGateState.mOpenDoorState.mIsDefaultServiceInfoReady
                    || 2300L - elapseTime < 100);
                if (!mIsDefaultServiceInfoLoaded && isAbleToShowDefaultService) {
                    mIsDefaultServiceInfoLoaded = true;
                    mUiHandler.sendEmptyMessage(11);
                }
                // LongPress动画被打断时使用更短的最短开门时间
                long minTime = 300L;
                TransGateLogicCenter transGateLogicCenter = GuideState.getInstance().getTransGateLogicCenter();
                if (transGateLogicCenter != null && transGateLogicCenter
                        .getIsLongPressAnimInterrupt()) {
                    minTime = 120L;
                }
                // The min-time flag is set only here, and isAbleToOpenDoor rejects the drag until
                // it is true. For example, a drag at 310 ms passes with the normal 300 ms limit.
                if (!transGateState.mOpenDoorState.mIsOverMinTime && elapseTime > minTime) {
                    transGateState.mOpenDoorState.mIsOverMinTime = true;
                    Log.i(TAG, "Open door condition, min time ready.");
                }
                if (isAbleToOpenDoor()) {
                    mIsDoorOpening = true;
                    // Any pending message 1 is removed before the new one is sent, so only one
                    // open request is queued. arg1 is 1 for the left view and 0 for the right.
                    if (mUiHandler != null) {
                        mUiHandler.removeMessages(1);
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = mIsLeftPos ? 1 : 0;
                        mUiHandler.sendMessage(message);
                        TransGateLogicCenter.mStartToOpenPeriod = System.currentTimeMillis() - TransGateLogicCenter.mDoorStartTime;
                        Log.i(TAG, "Open door condition ready, time use " + elapseTime);
                    }
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                startDismissAnimator();
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                Log.i(TAG, "recv drag entered, isLeft: " + mIsLeftPos);
                mIsHasToasted = false;
                mEnterTime = System.currentTimeMillis();
                reportEnterHotZone(mIsLeftPos);
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                mIsFirstAskOpened = false;
                Log.i(TAG, "recv drag exited, isLeft: " + mIsLeftPos);
                // Clearing the open-door state resets the timing flags for the next entry. The
                // screenshot-ready flag is set again afterwards when a screenshot was already
                // taken in this cycle.
                if  (transGateState != null) {
                    transGateState.clearOpenDoorState();
                    if (isScreenShotDone) {
                        transGateState.mOpenDoorState.mIsScreenShotReady = true;
                    }
                }
                CardGuidanceManager.getInstance().cancelHnBubblePop();
                break;
            case DragEvent.ACTION_DROP:
                Log.i(TAG, "recv drag drop, isLeft: " + mIsLeftPos);
                if (mToast != null) {
                    mToast.cancel();
                }
                mIsUpdateData = false;
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * The report values go by position. Adding, removing or reordering entries changes what each
     * position in event 991330035 holds.
     */
    private void reportEnterHotZone(boolean isLeftOpen) {
        List<Object> detailInfoList = new ArrayList<>();
        detailInfoList.add(mEnterTime);
        detailInfoList
            .add(TransGateStateManager.getInstance().getTransGateState().mDragStartTimeID);
        detailInfoList.add(isLeftOpen);
        detailInfoList.add(CommonUtils.getAppPackVersionCode());
        detailInfoList.add(true);
        detailInfoList.add(CommonUtils.getsTraceID());
        detailInfoList.add("drag");
        detailInfoList.add(BrainConnectUtil.mBrainConnectResult);
        detailInfoList.add(BrainConnectUtil.mBrainConnectDiffTime);
        detailInfoList.add(BrainConnectUtil.mStartConnectBrainResult);
        detailInfoList.add(BrainConnectUtil.mStartConnectBrainDiffTime);
        detailInfoList.add(BinderServiceUtil.mShareResolveResult);
        detailInfoList.add(BinderServiceUtil.mShareResolveDiffTime);
        detailInfoList.add(TransGateLogicCenter.mDragType);
        HiViewReport.reportData(getContext(), 991330035, detailInfoList);
    }

    /**
     * The alpha target uses this side's fraction, two thirds for the left view and one third for
     * the right. Only the drag start point is stored in mLastDragPosX, not later positions.
     */
    private void startAnimator(float dragStartX, float dragStartY) {
        startGuideAnimator(getGuideAnimValue(dragStartX,
            mIsLeftPos ? mTwoThirdsScreenWidthPx : mOneThirdsScreenWidthPx));
        setGuideAnimViewYAndScaleX(dragStartX, dragStartY);
        mLastDragPosX = dragStartX;
    }

    public void cancelGuideAnimator() {
        // The running flag is cleared only when an animation was running. A guide that never
        // started keeps its current flag.
        if (mGuideAnimator != null && mGuideAnimator.isRunning()) {
            mGuideAnimator.cancel();
            mIsGuideAnimatorRunning = false;
        }
    }

    /**
     * 获取当前动画alpha值.
     * @param fromX 拖拽x坐标
     * @return alpha值
     */
    public float getCurrentAnimValue(float fromX) {
        // Gives the same alpha that setGuideAnimViewAlpha would apply, without changing the view.
        return getGuideAnimValue(fromX,
                mIsLeftPos ? mTwoThirdsScreenWidthPx : mOneThirdsScreenWidthPx);
    }

    /**
     * 由dragX获取透明度.
     * @param posX
     *         坐标值
     */
    public float getGuideAnimValue(float posX, int baseX) {
        // Alpha stays at 1 until the finger covers half the distance from this view's outer edge
        // to baseX, then falls in a straight line to 0. For example, a left view with getLeft 0,
        // baseX 720 and posX 180 gives 1 - 180/720 = 0.75, doubled to 1.5, then capped to 1. posX
        // 540 gives 0.25, doubled to 0.5.
        float value;
        if (mIsLeftPos) {
            int draggingX = getLeft();
            float leftMoveX = Math.abs(baseX - draggingX);
            // When the edge and baseX are the same, the distance is 0 and the value is set to 1,
            // which avoids dividing by zero.
            value = (leftMoveX == 0) ? 1 : 1 - (Math.max(posX - draggingX, 0) / leftMoveX);
        } else {
            int draggingX = getRight();
            float rightMoveX = Math.abs(baseX - draggingX);
            value = (rightMoveX == 0) ? 1 : 1 - (Math.max(draggingX - posX, 0) / rightMoveX);
        }
        value = Math.min(Math.max(value, 0), 1F) * 2;
        return Math.min(value, 1F);
    }

    /**
     * 获取开门动画.
     * @return 开门动画
     */
    public List<Animator> getOpenDoorGuideAnim() {
        // Returns null when no guide view is set, so callers must check before playing the list.
        // The animators are only built here, not started.
        if (mAnimationView == null) {
            Log.e(TAG, "mAnimationView is null when startOpenDoorGuideAnim, isLeft: " + mIsLeftPos);
            return null;
        }
        // The pivot sits at the view's screen edge, so scaling grows the view away from that edge.
        if (mIsLeftPos) {
            mAnimationView.setPivotX(0);
        } else {
            mAnimationView.setPivotX(mAnimationView.getWidth());
        }
        mAnimationView.setPivotY(mAnimationView.getHeight() / 2);
        final ObjectAnimator openDoorAnimator1 = ObjectAnimator.ofFloat(mAnimationView, "alpha",
                mAnimationView.getAlpha(), 0);
        openDoorAnimator1.setInterpolator(mSharpCurveInterpolator);
        openDoorAnimator1.setDuration(350L);
        // The open-door X scale is recomputed so the view ends as wide as the screen. For example,
        // a 360 px view on a 1080 px screen gives 3. A width of 0 keeps the scale from resources.
        if (mAnimationView.getWidth() != 0) {
            mGuideViewOpenDoorScaleX = 1.0f * mContext.getResources()
                    .getDisplayMetrics().widthPixels / mAnimationView.getWidth();
        }

        final ObjectAnimator openDoorAnimator2 = ObjectAnimator.ofFloat(mAnimationView, "scaleX",
                mAnimationView.getScaleX(), mGuideViewOpenDoorScaleX);
        openDoorAnimator2.setInterpolator(mStandardCurveInterpolator);
        openDoorAnimator2.setDuration(350L);

        final ObjectAnimator openDoorAnimator3 = ObjectAnimator.ofFloat(mAnimationView, "scaleY",
                mAnimationView.getScaleY(), mGuideViewOpenDoorScaleY);
        openDoorAnimator3.setInterpolator(mStandardCurveInterpolator);
        openDoorAnimator3.setDuration(350L);

        List<Animator> animators = new ArrayList<>();
        animators.add(openDoorAnimator1);
        animators.add(openDoorAnimator2);
        animators.add(openDoorAnimator3);
        return animators;
    }

    public long getEnterTime() {
        return mEnterTime;
    }

    public View getmAnimationView() {
        return mAnimationView;
    }

    /**
     * Set anotherView.
     * @param anotherView are the anotherView
     */
    public void setAnotherView(TriggerDoorAreaView anotherView) {
        mAnotherView = anotherView;
    }

    /**
     * Set mGuideAnimView.
     * @param animationView are the mGuideAnimView
     */
    public void setAnimationView(View animationView) {
        // A null view is ignored and the previous view, if any, stays in place. The new view
        // starts hidden at alpha 0.
        if (animationView == null) {
            return;
        }
        mAnimationView = animationView;
        mAnimationView.setAlpha(0);
        // Pulse animator that moves alpha from 1 to 0.2 and back every 1000 ms and repeats without
        // end.
        mCycleAnimator = ObjectAnimator.ofFloat(mAnimationView, "alpha", 1, 0.2F);
        mCycleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mCycleAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        mCycleAnimator.setDuration(1000L);
        mCycleAnimator.setInterpolator(mSharpCurveInterpolator);
    }

    /**
     * start to dismiss animator.
     */
    public void startDismissAnimator() {
        if (mAnimationView == null) {
            Log.e(TAG, "mAnimationView is null when startDismissAnimator, isLeft: "
                    + mIsLeftPos);
            return;
        }
        Log.i(TAG, "startDismissAnimator, isLeft: " + mIsLeftPos);
        // Fades from the current alpha rather than from 1, so an interrupted fade-in does not
        // jump.
        mDismissAnimator = ObjectAnimator.ofFloat(mAnimationView, "alpha",
            mAnimationView.getAlpha(), 0);
        mDismissAnimator.setInterpolator(new FastOutSlowInInterpolator());
        mDismissAnimator.setDuration(getDismissAnimatorDuration());
        // The fade-in is cancelled before the fade-out starts, so the two never drive alpha at the
        // same time.
        cancelGuideAnimator();
        mDismissAnimator.start();
    }

    /**
     * 根据当前透明度动态计算消失时间.
     */
    public long getDismissAnimatorDuration() {
        // Duration scales with how visible the guide is. Alpha 0.5 gives 150 ms, alpha 1 gives 300
        // ms, and a missing view gives 0.
        if (mAnimationView == null) {
            return 0L;
        }
        float currentAlpha = mAnimationView.getAlpha();
        return Math.max(0L, (long) (currentAlpha * 300.0F));
    }

    /**
     * start to start guide animator.
     * @param value are the mGuideAnimAlphaValue
     */
    public void startGuideAnimator(float value) {
        if (mAnimationView == null) {
            Log.e(TAG, "mAnimationView is null when startGuideAnimator, isLeft: " + mIsLeftPos);
            return;
        }
        if (mIsGuideAnimatorRunning) {
            Log.i(TAG, "Guide animator is running, isLeft: " + mIsLeftPos);
            return;
        }
        // Checks run in order. A missing view, a fade-in already running, or an opening door each
        // stop it before any state changes.
        if (mIsDoorOpening) {
            Log.i(TAG, "Door open, not start anim, isLeft: " + mIsLeftPos);
            return;
        }
        Log.i(TAG, "startGuideAnimator, isLeft: " + mIsLeftPos);
        mIsGuideAnimatorRunning = true;
        // A fade-out still running is cancelled so it does not fight the new fade-in.
        if (mDismissAnimator != null && mDismissAnimator.isRunning()) {
            mDismissAnimator.cancel();
        }
        // The fade-in always starts at alpha 0, whatever the view's current alpha.
        mAnimationView.setScaleY(getResources().getFloat(R.dimen.guide_view_start_scale_y));
        ObjectAnimator animator = ObjectAnimator.ofFloat(mAnimationView, "alpha", 0,
            value);
        animator.setDuration(150L);
        animator.setInterpolator(new LinearInterpolator());

        mGuideAnimator = new AnimatorSet();
        mGuideAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                // do nothing
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Android also calls onAnimationEnd after a cancel, so the flag clears on either
                // outcome.
                mIsGuideAnimatorRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // do nothing
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // do nothing
            }
        });
        mGuideAnimator.playSequentially(animator);
        mGuideAnimator.start();
    }

    /**
     * Set GuideAnimView alpha.
     * @param posX are the drag and drop x
     */
    public void setGuideAnimViewAlpha(float posX) {
        if (mAnimationView != null && !mIsDoorOpening) {
            // The value is stored in mGuideAnimAlphaValue as well as applied, and nothing changes
            // once the door is opening.
            mGuideAnimAlphaValue = getGuideAnimValue(posX,
                    mIsLeftPos ? mTwoThirdsScreenWidthPx : mOneThirdsScreenWidthPx);
            mAnimationView.setAlpha(mGuideAnimAlphaValue);
        }
    }

    /**
     * Set GuideAnimView alpha.
     * @param value are the mGuideAnimAlphaValue
     */
    public void setGuideAnimViewAlphaValue(float value) {
        // Unlike setGuideAnimViewAlpha, this applies the value even while the door is opening.
        // onDrag relies on that to hide both guides.
        if (mAnimationView == null) {
            return;
        }
        mAnimationView.setAlpha(value);
    }

    /**
     * Set GuideAnimView y.
     * @param posX are the drag and drop x
     * @param posY are the drag and drop y
     */
    public void setGuideAnimViewYAndScaleX(float posX, float posY) {
        if (mAnimationView != null && !mIsDoorOpening) {
            // The view's top is moved up by half the screen height from the finger's y position.
            mAnimationView.setY(posY - mScreenHeightPx * 0.5f);
            // set scaleX
            mAnimationView.setPivotX(mIsLeftPos ? 0 : mAnimationView.getWidth());
            // The X stretch is measured against half the screen width. For example, with a start
            // scale of 0.5, an end scale of 1 and a position value of 0.5, the scale is 0.75.
            float posScale = getGuideAnimValue(posX, mHalfScreenWidthPx);
            float scale = posScale * (mGuideViewEndScaleX - mGuideViewStartScaleX)
                    + mGuideViewStartScaleX;
            mAnimationView.setScaleX(scale);
        }
    }

    @Override
    public void setIsDoorOpened(boolean isDoorOpened) {
        // mIsDoorOpening is read before the superclass call, which may change it.
        mIsDoorClosing = mIsDoorOpening && !isDoorOpened; //记录是否正在关门
        super.setIsDoorOpened(isDoorOpened);
        // A closed door starts a new cycle, so the next drag can post the screenshot message
        // again.
        if (!isDoorOpened) {
            isScreenShotDone = false;
        }
    }

}
