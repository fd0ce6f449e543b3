package com.hihonor.hntransgate.instruction;

import com.hihonor.uikit.hwimageview.widget.HwImageView;

/**
 * 隔空手势主界面教学处理监听接口
 *
 */
public interface DoorGuideProcessListener {
    /**
     * 监听关闭按钮的点击事件.
     *
     */
    void closeButtonClick();

    /**
     * 指引处理完毕时执行的逻辑
     *
     * @param mMask magic图标的mask
     */
    void transGateGuideEnd(HwImageView mMask);
}
