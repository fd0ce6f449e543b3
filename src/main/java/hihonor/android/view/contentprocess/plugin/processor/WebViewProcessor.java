/*
 * Gets the extra string from a WebView's hit-test result when it is an image, a linked image or a
 * link, and uses it to start an asynchronous image fetch through AsyncImageGetter. Views that are
 * not a WebView, a throwing or null hit-test result, and other types all yield null. The fetch
 * method reports that null to the callback as a missing image.
 */
package hihonor.android.view.contentprocess.plugin.processor;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import hihonor.android.view.contentprocess.plugin.AsyncImageGetter;
import hihonor.android.view.contentprocess.plugin.ViewContentProcessor;
import hihonor.android.view.contentprocess.utils.ActivityToken;
import hihonor.android.view.contentprocess.utils.LogPlugin;
import hihonor.android.view.contentprocess.utils.ReflectUtils;

public class WebViewProcessor {
    private static final String TAG = "WebViewExtractor";
    private Context mContext;
    private ActivityToken mToken;

    public WebViewProcessor(Context context, ActivityToken token) {
        mContext = context;
        mToken = token;
    }

    public String analyzeWebView(View view) {
        if (!(view instanceof WebView)) {
            LogPlugin.warn(TAG, "view is not WebView instance");
            return null;
        }
        WebView webView = (WebView) view;
        WebView.HitTestResult result = null;
        try {
            // Any Throwable is caught here, so a failing call is logged and treated like a null
            // result.
            result = webView.getHitTestResult();
        } catch (Throwable t) {
            LogPlugin.warn(TAG, "getHitTestResult error:" + t.getMessage());
        }
        if (result == null) {
            LogPlugin.warn(TAG, "hitTestResult is null");
            return null;
        }
        int type = result.getType();
        LogPlugin.info(TAG, "WebView type = " + type);
        if (type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE
            || type == WebView.HitTestResult.IMAGE_TYPE
            || type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            return result.getExtra();
        } else {
            LogPlugin.info(TAG, "unknown type:" + type);
            return null;
        }
    }

    /**
     * With no URL, a non-null callback receives null directly; with a URL, the fetch and its
     * reporting belong to AsyncImageGetter.
     */
    public void getWebViewBitmapAsync(View view, ViewContentProcessor.OnImageFetchedCallback callback) {
        String url = analyzeWebView(view);
        if (url != null) {
            new AsyncImageGetter(mContext, mToken, callback).getBitmapAsync(url);
        } else {
            if (callback != null) {
                ReflectUtils.invokeOnImageFetched(callback, null);
            }
        }
    }
}
