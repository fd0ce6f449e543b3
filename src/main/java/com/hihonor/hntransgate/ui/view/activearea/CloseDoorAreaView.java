/*
 * Drag target that closes the door when a drag dwells inside it. If the drag stays at least 400 ms
 * while the door is flagged open, it clears that flag, posts message 2 to the UI handler, disables
 * view scaling and reports the drag start ID and side. Entry and drop are forwarded to the handler
 * as messages 8 and 22. Location events compare the current time against the time stored on entry.
 * Views created by instruction ignore drags until setIsResponseToDragEvent(true) is called.
 */
package com.hihonor.hntransgate.ui.view.activearea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;

import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.HiViewReport;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.TransGateStateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义关闭窗口拖拽区类，继承自BaseActiveAreaView基类，自定义拖拽关门相关事件处理逻辑。
 */
public class CloseDoorAreaView extends BaseActiveAreaView {
    /**
     * Wall-clock time of the last ACTION_DRAG_ENTERED; the dwell check measures from it, and each
     * re-entry resets it.
     */
    private long mEnterTime;

    private long mLocationTime;

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 参数信息
     */
    public CloseDoorAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (event == null) {
            return false;
        }
        // Returning false here also rejects ACTION_DRAG_STARTED, so the system stops sending this
        // view the rest of that drag's events.
        if (mIsCreateByInstruction && !mIsResponseToDragEvent) {
            Log.e("CloseDoorAreaView",
                    "onDrag return, mIsResponseToDragEvent:" + mIsResponseToDragEvent);
            return false;
        }
        int action = event.getAction();
        Log.d("CloseDoorAreaView", "action drag: " + action);
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED: {
                return true;
            }
            case DragEvent.ACTION_DRAG_ENTERED: {
                Log.i("CloseDoorAreaView", "Recv drag entered, isLeft: " + mIsLeftPos);
                mEnterTime = System.currentTimeMillis();
                if (null == mUiHandler) {
                    return true;
                }
                mUiHandler.sendEmptyMessage(8);
                return true;
            }
            case DragEvent.ACTION_DRAG_LOCATION: {
                mLocationTime = System.currentTimeMillis();
                // 进入区域停留400ms以上才触发关门
                if (mLocationTime - mEnterTime >= 400L && mIsDoorOpening) {
                    mIsDoorOpening = false;
                    if (null != mUiHandler) {
                        mUiHandler.sendEmptyMessage(2);
                    }
                    CommonUtils.setViewScaleEnable(this, false);
                    List<Object> dataList = new ArrayList<>();
                    // The report payload order is the drag start ID, then the side flag.
                    dataList.add(TransGateStateManager.getInstance().getTransGateState().mDragStartTimeID);
                    dataList.add(mIsLeftPos);
                    HiViewReport.reportData(this.getContext(), 991330040,
                            dataList);
                }
                return true;
            }
            case DragEvent.ACTION_DROP: {
                Log.i("CloseDoorAreaView", "Recv drag drop.");
                if (null == mUiHandler) {
                    return true;
                }
                mUiHandler.sendEmptyMessage(22);
                return true;
            }
            // Other actions, such as ACTION_DRAG_EXITED and ACTION_DRAG_ENDED, are accepted with
            // no effect. Exiting does not reset mEnterTime, but the next entry does.
            default:
                return true;
        }
    }
}
