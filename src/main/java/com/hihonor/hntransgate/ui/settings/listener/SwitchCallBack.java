package com.hihonor.hntransgate.ui.settings.listener;

import java.util.List;

/**
 * 列表项目点击回调接口
 */
public interface SwitchCallBack {
    /**
     * onCheckedChangedListener
     *
     * @param controlInfo controlInfo
     * @param configClass configClass
     * @param appSwitch   appSwitch
     */
    void onCheckedChangedListener(List controlInfo, String configClass, boolean appSwitch);
}
