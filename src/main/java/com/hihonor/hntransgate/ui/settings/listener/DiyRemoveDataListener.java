package com.hihonor.hntransgate.ui.settings.listener;

import com.hihonor.hntransgate.ui.settings.bean.ServicesData;

/**
 * 定义移除数据方法的正反馈
 */
public interface DiyRemoveDataListener {
    /**
     * onDiyFastAppRemoved
     *
     * @param servicesData servicesData
     */
    void onDiyFastAppRemoved(ServicesData servicesData);
}
