/*
 * Holds the Rect bounds of one result; CVTextResult extends it with text.
 */
package com.hihonor.hntransgate.serviceload;

import android.graphics.Rect;

/**
 * cv result
 */
public class CVResult {
    public Rect mRect;

    public CVResult(Rect rect) {
        mRect = rect;
    }
}
