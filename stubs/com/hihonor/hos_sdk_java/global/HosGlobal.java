/* Stand-in for the Honor HOS analytics SDK's HosGlobal, the client of the system's analytics service. No
 * such service runs here: it keeps the records it is given. */
package com.hihonor.hos_sdk_java.global;

import android.content.Context;

import com.hihonor.hos_sdk_java.ipc.model.bean.RecordInfo;

import java.util.ArrayList;
import java.util.List;

public class HosGlobal {
    private static final HosGlobal INSTANCE = new HosGlobal();

    private final List<RecordInfo> mRecords = new ArrayList<>();

    public static HosGlobal getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public synchronized void recordEvent(List<RecordInfo> records) {
        if (records != null) {
            mRecords.addAll(records);
        }
    }

    /** The records taken so far, oldest first. */
    public synchronized List<RecordInfo> getRecords() {
        return mRecords;
    }
}
