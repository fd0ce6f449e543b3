/*
 * Bundles one OCR result with the state needed to draw and select it: paints for entity lines,
 * entity rectangles, handles and the selection path, the selection path and rectangle, the
 * selected text, and the parsed RegularTextInfo. Most fields are public and mutated directly by
 * callers, while the text info goes through a getter and setter.
 */
package com.hihonor.hntransgate.ui.presenter;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.hihonor.hntransgate.ui.magictext.regulardata.RegularTextInfo;

public class OcrResultVO {
    public static final String LINE_TEXT_SPLIT = System.lineSeparator();
    /**
     * Selection drawing starts enabled for every new result.
     */
    public boolean drawSelectEnable = true;
    public Paint entityLinePaint = new Paint();
    public Paint entityRectPaint = new Paint();
    public Paint handLinePaint = new Paint();
    private RegularTextInfo regularTextInfo;
    public Path selectPath = new Path();
    public Paint selectPathPaint = new Paint();
    public RectF selectRectF = new RectF();
    /**
     * The selected text starts as a single space, not as an empty builder.
     */
    public StringBuilder selectText = new StringBuilder(" ");

    public RegularTextInfo getRegularTextInfo() {
        return this.regularTextInfo;
    }

    public void setRegularTextInfo(RegularTextInfo regularTextInfo) {
        this.regularTextInfo = regularTextInfo;
    }
}
