/*
 * An immutable record of a decoded code that can travel as a Parcelable or be read from a Bundle.
 * writeToParcel writes the type int and then the string, and CREATOR reads them back in that order
 * through the public constructor.
 */
package com.hihonor.mcs.intelligence.visionkit.data.preloadcode;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A code found by the preload decoder: its type (0 QR code, 5 reserve code) and decoded text.
 */
public class PreLoadCodeInfo implements Parcelable {
    public static final Creator<PreLoadCodeInfo> CREATOR = new Creator<PreLoadCodeInfo>() {
        @Override
        public PreLoadCodeInfo createFromParcel(Parcel in) {
            // Must read in the order writeToParcel writes, codeType first and then decodeStr, or
            // the values would be swapped or misread.
            return new PreLoadCodeInfo(in.readInt(), in.readString());
        }

        @Override
        public PreLoadCodeInfo[] newArray(int size) {
            return new PreLoadCodeInfo[size];
        }
    };

    private final int codeType;

    private final String decodeStr;

    public PreLoadCodeInfo(int codeType, String decodeStr) {
        this.codeType = codeType;
        // A null text becomes "", so getDecodeStr never returns null, even when the bundle has no
        // "decodeStr" key.
        this.decodeStr = decodeStr == null ? "" : decodeStr;
    }

    /**
     * Null for a null bundle.
     */
    public static PreLoadCodeInfo fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        // A missing "codeType" key reads as 0, which is the QR code type.
        return new PreLoadCodeInfo(bundle.getInt("codeType"), bundle.getString("decodeStr"));
    }

    public int getCodeType() {
        return codeType;
    }

    public String getDecodeStr() {
        return decodeStr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(codeType);
        dest.writeString(decodeStr);
    }

    @Override
    public String toString() {
        return "PreLoadCodeInfo{codeType=" + codeType + ", decodeStr=" + decodeStr + '}';
    }
}
