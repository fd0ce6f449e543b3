package com.hihonor.hntransgate.ui.settings.utils;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.hihonor.hntransgate.ui.settings.bean.ServicesData;

import java.util.List;

/**
 * Catalogue services of the services editor and search pages; the package receiver posts a new
 * list when an app is installed or removed.
 */
public class ServicesViewModel extends ViewModel {
    private final MutableLiveData<List<ServicesData>> mData = new MutableLiveData<>();

    public MutableLiveData<List<ServicesData>> getData() {
        return mData;
    }

    /**
     * Publishes the list; from a worker thread it is posted to the main thread.
     *
     * @param data services
     */
    public void updateData(List<ServicesData> data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mData.setValue(data);
        } else {
            mData.postValue(data);
        }
    }
}
