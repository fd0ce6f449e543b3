/*
 * Runs the fade of the letter overlay on the handler's thread. A message with what 1 calls the
 * listener's onFadeOverlayView and then removes any fade messages still queued. The message is
 * skipped when no listener is set.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.os.Handler;
import android.os.Message;

class FadeOverlayHandler extends Handler {
    AlphaIndexScroller scroller;

    FadeOverlayHandler(AlphaIndexScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void handleMessage(Message msg) {
        // message 1 fades out the overlay view
        if (msg.what == 1
            && AlphaIndexScroller.getOnIndexedListener(scroller) != null) {
            AlphaIndexScroller.getOnIndexedListener(scroller).onFadeOverlayView();
            AlphaIndexScroller.cancelFadeOverlay(scroller);
        }
        super.handleMessage(msg);
    }
}
