/*
 * Tracks readiness flags for one drag session's open-door and close-door phases and derives
 * decisions from them. isAbleToOpenDoor lets the max-time flag override everything. Otherwise it
 * needs min time plus the service-info, screenshot, blur, pre-draw and connection flags.
 * isAbleToPreDrawView needs the first four of those and requires that pre-draw has not started
 * yet. Each flag is volatile, so single writes are visible across threads, but the multi-flag
 * checks read the flags one at a time rather than as one atomic snapshot. The inner classes are
 * non-static, so each instance belongs to one outer TransGateState.
 */
package com.hihonor.hntransgate.utils;

/**
 * 开门关门状态类
 */
public class TransGateState {

    // 开门状态
    public String mAllOpenState;

    // 是否支持震动模式
    public boolean mIsHapticFeedbackEnable;

    // 是否处于多窗口状态
    public boolean mIsMultiWindowState;

    // 拖拽起始时间
    public long mDragStartTimeID = 0L;

    // 小圈起始时间
    public long mCircleStartTimeId = 0L;

    // 开门状态
    public volatile OpenDoorState mOpenDoorState = new OpenDoorState();

    // 关门状态
    public volatile CloseDoorState mCloseDoorState = new CloseDoorState();


    /**
     * Packs seven flags into bits 0 to 6 in this order: max time, min time, service info,
     * screenshot, blur, pre-draw ready, connection. Integer.toString(result, 2) prints the highest
     * set bit first, with no leading zeros. For example, with only max time and service info set,
     * result = 1 | 4 = 5, giving "101". With no flags set, it gives "0".
     */
    private void setOpenState() {
        int result = 0;
        result |= mOpenDoorState.mIsOverMaxTime ? 1 << 0 : 0 << 0;
        result |= mOpenDoorState.mIsOverMinTime ? 1 << 1 : 0 << 1;
        result |= mOpenDoorState.mIsServiceInfoReady ? 1 << 2 : 0 << 2;
        result |= mOpenDoorState.mIsScreenShotReady ? 1 << 3 : 0 << 3;
        result |= mOpenDoorState.mIsBlurBackgroundReady ? 1 << 4 : 0 << 4;
        result |= mOpenDoorState.mIsPreDrawViewReady ? 1 << 5 : 0 << 5;
        result |= mOpenDoorState.mIsConnectCollectCenter ? 1 << 6 : 0 << 6;
        mAllOpenState = Integer.toString(result, 2);
    }

    /**
     * 清空
     */
    public void clearOpenDoorState() {
        // The snapshot is taken before the reset so mAllOpenState records the flags as they were.
        // Only these five flags are cleared. Service info, blur, connection, door-opened and the
        // other flags keep their values.
        setOpenState();
        mOpenDoorState.mIsOverMaxTime = false;
        mOpenDoorState.mIsOverMinTime = false;
        mOpenDoorState.mIsScreenShotReady = false;
        mOpenDoorState.mIsStartPreDrawView = false;
        mOpenDoorState.mIsPreDrawViewReady = false;
    }

    /**
     * 是否具备开门条件
     *
     * @return true 为已准备好
     */
    public boolean isAbleToOpenDoor() {
        // Max time short-circuits to true even when nothing else is ready. Before min time the
        // method returns false. After min time, the first false readiness flag ends the check. For
        // example, with min time and everything ready except pre-draw, the result is false.
        boolean result = mOpenDoorState.mIsOverMaxTime;
        if (result) {
            return true;
        }
        if (!mOpenDoorState.mIsOverMinTime) {
            return result;
        }
        result = mOpenDoorState.mIsServiceInfoReady;
        if (!result) {
            return result;
        }
        result = mOpenDoorState.mIsScreenShotReady;
        if (!result) {
            return result;
        }
        result = mOpenDoorState.mIsBlurBackgroundReady;
        if (!result) {
            return result;
        }
        result = mOpenDoorState.mIsPreDrawViewReady;
        if (!result) {
            return result;
        }
        return mOpenDoorState.mIsConnectCollectCenter;
    }

    /**
     * 是否具备预绘制的条件
     *
     * @return true 为满足预绘制条件
     */
    public boolean isAbleToPreDrawView() {
        // Unlike the open-door check, max time does not count here. The final test returns false
        // once mIsStartPreDrawView is set, so after a caller marks pre-draw as started, repeated
        // calls stop approving it again.
        boolean result = mOpenDoorState.mIsOverMinTime;
        if (!result) {
            return false;
        }
        result = mOpenDoorState.mIsServiceInfoReady;
        if (!result) {
            return false;
        }
        result = mOpenDoorState.mIsScreenShotReady;
        if (!result) {
            return false;
        }
        result = mOpenDoorState.mIsBlurBackgroundReady;
        if (!result) {
            return false;
        }
        return !mOpenDoorState.mIsStartPreDrawView;
    }

    /**
     * 开门状态
     */
    public class OpenDoorState {
        // 是否到达最小时间
        public volatile boolean mIsOverMinTime = false;

        // 是否到达最大时间
        public volatile boolean mIsOverMaxTime = false;

        // 服务信息是否准备好
        public volatile boolean mIsServiceInfoReady = false;

        // 服务查询是否超时了
        public volatile boolean mIsServiceInfoTimeOut = false;

        // 默认服务信息是否准备好
        public volatile boolean mIsDefaultServiceInfoReady = false;

        // 截屏是否准备好
        public volatile boolean mIsScreenShotReady = false;

        // 是否更新过手指落点
        public volatile boolean mIsCloseDoorDragLocation = false;

        // 模糊背景是否准备好
        public volatile boolean mIsBlurBackgroundReady = false;

        // 是否开始预绘制
        public volatile boolean mIsStartPreDrawView = false;

        // 预绘制是否准备好
        public volatile boolean mIsPreDrawViewReady = false;

        // 是否连接CollectCenter
        public volatile boolean mIsConnectCollectCenter = false;

        // 门是否已打开
        public volatile boolean mIsDoorOpened = false;
    }

    /**
     * 关门状态
     */
    public class CloseDoorState {
        // 是否拖放到服务上
        public volatile boolean mIsDropOnService = false;
    }
}
