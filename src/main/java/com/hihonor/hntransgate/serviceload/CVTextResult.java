/*
 * Adds a text string and a LineInfo to the bounds held by CVResult, all set once in the
 * constructor.
 */
package com.hihonor.hntransgate.serviceload;

import android.graphics.Rect;

import com.hihonor.hntransgate.ui.magictext.regulardata.LineInfo;

/**
 * cv text result
 */
public class CVTextResult extends CVResult {
    public String mData;

    public LineInfo mLineInfo;

    public CVTextResult(Rect rect, String text, LineInfo lineInfo) {
        super(rect);
        mData = text;
        mLineInfo = lineInfo;
    }
}
