/* Stand-in for the Honor awareness client SDK's WorkingEvent: the result code of one request, sent back
 * to the caller's WorkingEventListener across processes. */
package com.hihonor.awareness.client.serviceInterface;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkingEvent implements Parcelable {
    public static final Creator<WorkingEvent> CREATOR = new Creator<WorkingEvent>() {
        @Override
        public WorkingEvent createFromParcel(Parcel in) {
            return new WorkingEvent(in.readInt());
        }

        @Override
        public WorkingEvent[] newArray(int size) {
            return new WorkingEvent[size];
        }
    };

    private final int mCode;

    public WorkingEvent(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCode);
    }
}
