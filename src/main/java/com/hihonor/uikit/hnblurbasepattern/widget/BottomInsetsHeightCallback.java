package com.hihonor.uikit.hnblurbasepattern.widget;

/**
 * Receives the heights at the bottom of the window whenever the insets change.
 */
public interface BottomInsetsHeightCallback {
    /**
     * @param totalHeight keyboard and navigation bar together
     */
    void onTotalBottomHeightReceived(int totalHeight);

    /**
     * @param bottomNavigationHeight navigation bar height
     */
    void onNavigationHeightReceived(int bottomNavigationHeight);

    /**
     * @param imeHeight keyboard height, 0 when hidden
     */
    void onKeyboardHeightReceived(int imeHeight);
}
