package com.hihonor.hntransgate.ui.settings.listener;

import java.util.List;

/**
 * 对app数据的操作接口
 */
public interface IAppController {
    /**
     * 获取可控制启动转应用程序信息列表
     *
     * @return 程序信息
     */
    List getAppControlInfoList();
}
