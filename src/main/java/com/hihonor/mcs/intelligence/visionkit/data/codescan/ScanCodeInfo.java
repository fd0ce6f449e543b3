package com.hihonor.mcs.intelligence.visionkit.data.codescan;

import android.os.Bundle;

/**
 * A code found by the code scanner: type, decoded text, how it validated (300 = a valid code) and
 * the picture of the code.
 */
public class ScanCodeInfo {
    private int codeType;

    private String decodeStr;

    private int validateResult;

    private byte[] bitMapData;

    /**
     * Null for a null bundle.
     */
    public static ScanCodeInfo fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        ScanCodeInfo info = new ScanCodeInfo();
        info.codeType = bundle.getInt("codeType");
        info.decodeStr = bundle.getString("decodeStr", "");
        info.validateResult = bundle.getInt("validateResult");
        return info;
    }

    public int getCodeType() {
        return codeType;
    }

    public String getDecodeStr() {
        return decodeStr;
    }

    public int getValidateResult() {
        return validateResult;
    }

    public byte[] getBitMapData() {
        return bitMapData;
    }

    public void setBitMapData(byte[] bitMapData) {
        this.bitMapData = bitMapData;
    }
}
