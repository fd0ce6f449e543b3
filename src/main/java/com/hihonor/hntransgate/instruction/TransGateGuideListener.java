package com.hihonor.hntransgate.instruction;

import android.view.View;

import com.hihonor.uikit.hwimageview.widget.HwImageView;

/**
 * What a tutorial page hears from the logic center of its door session.
 */
public interface TransGateGuideListener {
    /**
     * The close button of the tips card was tapped.
     */
    void closeButtonClick();

    /**
     * The page is done; the mask covers the switch to the next page.
     *
     * @param mask the session's full-screen mask
     */
    void transGateGuideEnd(HwImageView mask);

    /**
     * The door closed without a successful drop.
     */
    void transGateDragFail();

    /**
     * A single dock item of the circle or long-press page was tapped.
     *
     * @param view the item
     */
    void onDockItemViewClick(View view);

    /**
     * The drop succeeded: the page shows the service that opened.
     *
     * @param parentView the session's hot-area layout
     */
    void showDockItemWindow(View parentView);
}
