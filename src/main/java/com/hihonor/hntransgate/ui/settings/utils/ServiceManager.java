package com.hihonor.hntransgate.ui.settings.utils;

import com.hihonor.hntransgate.ui.settings.bean.ServicesData;
import com.hihonor.hntransgate.ui.settings.listener.AddDiyDataBySearchListener;

/**
 * Hands a service added on the search page to the services editor below it.
 */
public class ServiceManager {
    /**
     * Result when no editor listens.
     */
    private static final int ADD_RESULT_NO_LISTENER = 4;

    private static final ServiceManager INSTANCE = new ServiceManager();

    private AddDiyDataBySearchListener mAddDiyDataBySearchListener;

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerAddDiyDataBySearchListener(AddDiyDataBySearchListener listener) {
        mAddDiyDataBySearchListener = listener;
    }

    public synchronized void unRegisterAddDiyDataBySearchListener() {
        mAddDiyDataBySearchListener = null;
    }

    /**
     * Adds the service to the editor's list.
     *
     * @param servicesData service
     * @return the editor's result (1 added, 2 already there, 3 list full), 4 without an editor
     */
    public synchronized int addDiyDataBySearch(ServicesData servicesData) {
        if (mAddDiyDataBySearchListener == null) {
            return ADD_RESULT_NO_LISTENER;
        }
        return mAddDiyDataBySearchListener.onDiyDataAdd(servicesData);
    }
}
