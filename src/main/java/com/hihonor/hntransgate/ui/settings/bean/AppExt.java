/*
 * Pairs a ServicesData item with its position in a list; the total sits in a static field, so each
 * new instance overwrites the total seen by all instances.
 */
package com.hihonor.hntransgate.ui.settings.bean;

/**
 * APP扩展类，记录应用在数据列表中的顺序
 */
public class AppExt {
    private ServicesData mServicesData;
    private int mIndex;
    public static int mTotal;

    public AppExt(ServicesData data, int index, int total) {
        mServicesData = data;
        mIndex = index;
        mTotal = total;
    }

    public ServicesData getFastapp() {
        return mServicesData;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getTotal() {
        return mTotal;
    }
}
