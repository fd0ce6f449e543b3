/* Stand-in for the Honor HOS analytics SDK's RecordInfo: one event record (event type, value, bundle). */
package com.hihonor.hos_sdk_java.ipc.model.bean;

import android.os.Bundle;

public class RecordInfo {
    private final String mEventType;
    private final String mValue;
    private final Bundle mBundle;

    public RecordInfo(String eventType, Bundle bundle) {
        this(eventType, null, bundle);
    }

    public RecordInfo(String eventType, String value, Bundle bundle) {
        mEventType = eventType;
        mValue = value;
        mBundle = bundle;
    }

    public String getEventType() {
        return mEventType;
    }

    public String getValue() {
        return mValue;
    }

    public Bundle getBundle() {
        return mBundle;
    }
}
