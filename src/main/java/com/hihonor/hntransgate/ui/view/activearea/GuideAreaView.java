/*
 * Guide drag area that drives the guide animations of a left and a right TriggerDoorAreaView while
 * a drag moves across it. On entry it posts message 3 to the UI handler with arg1 set to 1 for a
 * left-side view and 0 otherwise. Each location event converts the drag X to parent coordinates
 * and passes it to both trigger views, updating a view's alpha only while its guide animator is
 * not running. Drops are refused. Location events do nothing until setTriggerDoorAreaView has
 * supplied both views.
 */
package com.hihonor.hntransgate.ui.view.activearea;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;

import com.hihonor.hntransgate.utils.Log;

/**
 * 引导区拖拽区类，继承自BaseActiveAreaView基类，自定义拖拽开门相关事件处理逻辑。
 *
 */
public class GuideAreaView extends BaseActiveAreaView {
    private TriggerDoorAreaView mRightTriggerDoorAreaView;

    private TriggerDoorAreaView mLeftTriggerDoorAreaView;

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 参数信息
     */
    public GuideAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (event == null) {
            return false;
        }
        // Views created by instruction ignore drags until enabled; unlike the close area, this
        // early exit is not logged.
        if (mIsCreateByInstruction && !mIsResponseToDragEvent) {
            return false;
        }
        int action = event.getAction();
        Log.d("GuideAreaView", "action drag: " + action);
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED: {
                return true;
            }
            case DragEvent.ACTION_DRAG_ENTERED: {
                if (null == mUiHandler) {
                    return true;
                }
                // A Message is built here instead of using sendEmptyMessage because arg1 has to
                // carry the side.
                Message msg = new Message();
                msg.what = 3;
                msg.arg1 = mIsLeftPos ? 1 : 0;
                mUiHandler.sendMessage(msg);
                return true;
            }
            case DragEvent.ACTION_DRAG_LOCATION: {
                // If either trigger view is missing, the event is still accepted but nothing is
                // updated.
                if (null == mLeftTriggerDoorAreaView || null == mRightTriggerDoorAreaView) {
                    return true;
                }
                // event.getX() is relative to this view, so adding this view's getX() offset gives
                // an X in the parent; for example, a view at 200 and a touch at 50 give 250. Y is
                // passed on unshifted, still relative to this view.
                float triggerDoorAreaX = event.getX() + getX();
                float triggerAreaY = event.getY();
                mLeftTriggerDoorAreaView.setGuideAnimViewYAndScaleX(triggerDoorAreaX,
                        triggerAreaY);
                if (!mLeftTriggerDoorAreaView.mIsGuideAnimatorRunning) {
                    mLeftTriggerDoorAreaView.setGuideAnimViewAlpha(triggerDoorAreaX);
                }
                mRightTriggerDoorAreaView.setGuideAnimViewYAndScaleX(triggerDoorAreaX,
                        triggerAreaY);
                if (!mRightTriggerDoorAreaView.mIsGuideAnimatorRunning) {
                    mRightTriggerDoorAreaView.setGuideAnimViewAlpha(triggerDoorAreaX);
                }
                return true;
            }
            case DragEvent.ACTION_DROP: {
                Log.i("GuideAreaView", "Recv drag drop.");
                // Returning false reports that this view did not accept the drop.
                return false;
            }
            default:
                return true;
        }
    }

    @Override
    public void setIsDoorOpened(boolean isOpened) {
        super.setIsDoorOpened(isOpened);
    }

    /**
     * 设置左右触发区View
     * @param leftTriggerDoorAreaView 左触发区View
     * @param rightTriggerDoorAreaView 右触发区View
     */
    public void setTriggerDoorAreaView(TriggerDoorAreaView leftTriggerDoorAreaView,
            TriggerDoorAreaView rightTriggerDoorAreaView) {
        // Both references are stored as given. Passing null for either one turns off location
        // handling.
        mLeftTriggerDoorAreaView = leftTriggerDoorAreaView;
        mRightTriggerDoorAreaView = rightTriggerDoorAreaView;
    }
}
