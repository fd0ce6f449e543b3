package com.hihonor.hntransgate.ui.settings.listener;

import com.hihonor.hntransgate.ui.settings.bean.ServicesData;

/**
 * 定义添加数据方法的正反馈
 */
public interface DiyAddDataListener {
    /**
     * onDiyFastAppAdd
     *
     * @param data data
     * @return true/false
     */
    boolean onDiyFastAppAdd(ServicesData data);
}
