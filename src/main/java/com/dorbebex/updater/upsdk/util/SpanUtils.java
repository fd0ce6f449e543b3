package com.dorbebex.updater.upsdk.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

/**
 * Text styling of the update dialog.
 */
public final class SpanUtils {
    private SpanUtils() {
    }

    /**
     * Strikes through the full size in "patchSize fullSize", so a diff update shows what it saves.
     */
    public static CharSequence applySizeSpan(String sizeStr, String fullSize) {
        SpannableString span = new SpannableString(sizeStr);
        int start = sizeStr.lastIndexOf(fullSize);
        if (start >= 0) {
            span.setSpan(new StrikethroughSpan(), start, start + fullSize.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
