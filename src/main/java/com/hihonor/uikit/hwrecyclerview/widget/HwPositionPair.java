/*
 * Abstract Pair that is also Comparable; its constructor stores two null values.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.util.Pair;

public abstract class HwPositionPair extends Pair implements Comparable {
    protected HwPositionPair() {
        super(null, null);
    }
}
