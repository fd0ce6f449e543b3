/*
 * Contract between the host and the content plugin: find the view under a touch, pull image, file,
 * text, emoji, web or live-photo content from it, and take white-list and black-list rules and
 * activity context from the host.
 */
package hihonor.android.view.contentprocess.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hncontentrecognizer.ViewInfo;
import android.view.View;

import hihonor.android.view.contentprocess.utils.ActivityToken;

import java.util.List;

public interface ViewContentProcessor {
    /**
     * Fully qualified name of the implementing class.
     */
    String VIEW_ANALYZER_PLUGIN_NAME = ContentProcessorImpl.class.getName();
    String MAGIC_PORTAL_PACKAGE_NAME = "com.hihonor.hnmagicportal";
    /**
     * Rule subtype that lets a single cached ImageView without a drawable still be chosen.
     */
    String DRAG_TYPE_LIVE_PHOTO = "live_photo";

    interface OnImageFetchedCallback {
        void onImageFetched(Bitmap bitmap);
    }

    /**
     * location holds x then y in the same coordinates as View.getGlobalVisibleRect; returns null
     * when nothing fits.
     */
    View findTouchView(float[] location, View globalView);

    Bitmap analyzeImageView(View view, ViewInfo vi);

    String analyzeFileView(View view, ViewInfo vi);

    CharSequence analyzeTextView(View view, ViewInfo vi);

    String analyzeEmojiView(View view, ViewInfo vi);

    String analyzeWebView(View view, ViewInfo vi);

    List<String> analyzeLivePhotoView(View view, ViewInfo vi, String dragType);

    void getWebViewBitmapAsync(View view, ViewInfo vi, OnImageFetchedCallback callback);

    void refreshActivity(Activity activity);

    void initializeViewInfoLists(List<ViewInfo> whiteViewInfoList, List<ViewInfo> blackViewInfoList);

    void refreshActivityToken(ActivityToken activityToken);

    void setGlobalDragEnable(boolean enable);

    void setWhiteActivityConfig(List<ViewInfo> whiteViewInfoList);

    void setBlackActivityConfig(List<ViewInfo> blackViewInfoList);
}
