/*
 * Carries an engine name and a model version across a Binder as a Parcelable; the two strings are
 * written and read back in one fixed order.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names the engine and the model version a client asks for; an empty version takes the engine's
 * current model.
 */
public class ResourceInfo implements Parcelable {
    /**
     * Reads engineName first, then modelVersion, matching writeToParcel; changing the order in one
     * place but not the other swaps the two fields.
     */
    public static final Creator<ResourceInfo> CREATOR = new Creator<ResourceInfo>() {
        @Override
        public ResourceInfo createFromParcel(Parcel in) {
            return new ResourceInfo(in.readString(), in.readString());
        }

        @Override
        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };

    private final String engineName;

    private final String modelVersion;

    public ResourceInfo(String engineName, String modelVersion) {
        this.engineName = engineName;
        this.modelVersion = modelVersion;
    }

    public String getEngineName() {
        return engineName;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    /**
     * 0 because the parcel holds only strings, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(engineName);
        dest.writeString(modelVersion);
    }
}
