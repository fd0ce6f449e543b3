package com.hihonor.hntransgate.ui.settings.listener;

import java.util.List;

/**
 * 对app列表数据的操作接口
 */
public interface IAppControlView {
    /**
     * 更新App列表
     *
     * @param appControlInfos appControlInfos
     */
    void updateAppControlList(List appControlInfos);

    /**
     * 没有获取app列表数据时切换到 Loading 界面
     */
    void changeToLoadingState();

    /**
     * 获取到app列表数据时切换到 DisPlay 界面
     */
    void changeToDisPlayState();
}
