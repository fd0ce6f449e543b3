/*
 * Holds the list of codes a scan found; the list starts empty, and the setter replaces it with the
 * caller's list, which may be null.
 */
package com.hihonor.mcs.intelligence.visionkit.data.codescan;

import java.util.ArrayList;

/**
 * Codes found by the code scanner.
 */
public class QrcodeScanResults {
    private ArrayList<ScanCodeInfo> scanCodeInfoArrayList = new ArrayList<>();

    public ArrayList<ScanCodeInfo> getScanCodeInfoArrayList() {
        return scanCodeInfoArrayList;
    }

    public void setScanCodeInfoArrayList(ArrayList<ScanCodeInfo> scanCodeInfoArrayList) {
        this.scanCodeInfoArrayList = scanCodeInfoArrayList;
    }
}
