/*
 * Shared base for invisible drag target views: each instance reads its side from the
 * ActiveAreaView styleable, starts fully transparent and registers itself as its own drag
 * listener, so subclasses only implement onDrag. State set from outside (door open flag,
 * created-by-instruction flag, respond-to-drag flag and the UI handler) lives in protected fields
 * that subclass onDrag methods read. setIsCreateByInstruction must be called before
 * setIsResponseToDragEvent, because the latter is ignored until the former is true.
 */
package com.hihonor.hntransgate.ui.view.activearea;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.hihonor.hnmagicportal.R;

/**
 * 定义拖拽开门区，引导区基类，定义公共处理逻辑。
 *
 */
public abstract class BaseActiveAreaView extends View implements View.OnDragListener {
    protected final int stopAnimationDis;

    protected boolean mIsLeftPos;

    protected boolean mIsDoorOpening = false;

    protected boolean mIsResponseToDragEvent = false;

    protected boolean mIsCreateByInstruction = false;

    protected Handler mUiHandler;

    /**
     * 构造函数
     * @param context 上下文
     * @param attrs 参数信息
     */
    public BaseActiveAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = null;
        try {
            // The TypedArray is recycled in finally so it is released even if reading the
            // attribute or dimension throws.
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.ActiveAreaView);
            // 第一个属性：是否位于左侧，默认为左侧
            mIsLeftPos = typedArray.getBoolean(0, true);
            stopAnimationDis =
                    getResources().getDimensionPixelSize(R.dimen.start_guide_anim_stop_dis);
            setOnDragListener(this);
            setAlpha(0.0f);
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * 设置是否由指令创建，用来判断响应拖拽行为
     * @param isCreateByInstruction 是否由指令创建
     */
    public void setIsCreateByInstruction(boolean isCreateByInstruction) {
        mIsCreateByInstruction = isCreateByInstruction;
    }

    /**
     * 设置门是否已经打开
     * @param isOpened 门是否已经打开
     */
    public void setIsDoorOpened(boolean isOpened) {
        mIsDoorOpening = isOpened;
    }

    public void setIsResponseToDragEvent(boolean isResponseToDragEvent) {
        // For views not created by instruction the flag stays false, which does no harm because
        // subclasses only consult it when mIsCreateByInstruction is true.
        if (mIsCreateByInstruction) {
            mIsResponseToDragEvent = isResponseToDragEvent;
        }
    }

    public void setUiHandler(Handler handler) {
        mUiHandler = handler;
    }
}
