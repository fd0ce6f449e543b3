/* Stand-in for the Honor OS framework's ParameterValue: the value of one slot sent with an app clip perform. */
package com.hihonor.android.appclip;

import android.os.Parcel;
import android.os.Parcelable;

public class ParameterValue implements Parcelable {
    public static final Creator<ParameterValue> CREATOR = new Creator<ParameterValue>() {
        @Override
        public ParameterValue createFromParcel(Parcel in) {
            ParameterValue parameterValue = new ParameterValue(null);
            parameterValue.slotName = in.readString();
            parameterValue.value = in.readValue(ParameterValue.class.getClassLoader());
            return parameterValue;
        }

        @Override
        public ParameterValue[] newArray(int size) {
            return new ParameterValue[size];
        }
    };

    public String slotName;

    public Object value;

    public ParameterValue(Object value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slotName);
        dest.writeValue(value);
    }
}
