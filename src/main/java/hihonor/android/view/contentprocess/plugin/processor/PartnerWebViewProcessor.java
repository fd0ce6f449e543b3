/*
 * Reads a view's hit-test result entirely through reflection. getHitTestResult is looked up on the
 * view's runtime class, then getType and getExtra on the returned object. analyzeWebView returns
 * the extra string only for image or link types. getWebViewBitmapAsync hands that string to
 * AsyncImageGetter, or reports a null image to the callback when there is none.
 */
package hihonor.android.view.contentprocess.plugin.processor;

import android.content.Context;
import android.hncontentrecognizer.ViewInfo;
import android.util.Log;
import android.view.View;

import hihonor.android.view.contentprocess.plugin.AsyncImageGetter;
import hihonor.android.view.contentprocess.plugin.ViewContentProcessor;
import hihonor.android.view.contentprocess.plugin.ViewInfoEx;
import hihonor.android.view.contentprocess.utils.ActivityToken;
import hihonor.android.view.contentprocess.utils.ReflectUtils;

import java.lang.reflect.Method;

public class PartnerWebViewProcessor {
    private static final String TAG = "PartnerWebViewExtractor";

    /**
     * These are the same numbers as the android.webkit.WebView.HitTestResult constants of the same
     * names; getType's result is compared against them.
     */
    private static final int UNKNOWN_TYPE = 0; // Unknown type.
    private static final int IMAGE_TYPE = 5; // image type
    private static final int SRC_ANCHOR_TYPE = 7;
    private static final int SRC_IMAGE_ANCHOR_TYPE = 8; // image with link

    private Context mContext;
    private ViewInfoEx mViewInfo;
    private ActivityToken mToken;

    /**
     * These names are looked up by reflection on each call, so both the view's class and the
     * hit-test result's class must expose no-argument methods with them.
     */
    private String mGetHitTestResultName = "getHitTestResult";
    private String mGetTypeName = "getType";
    private String mGetExtraName = "getExtra";

    public PartnerWebViewProcessor(Context context, ViewInfo viewinfo, ActivityToken token) {
        mContext = context;
        mViewInfo = ViewInfoEx.fromViewInfo(viewinfo);
        mToken = token;
    }

    /**
     * Returns null for a null view or when the invocation throws UnsupportedOperationException;
     * other exceptions from ReflectUtils are not caught here.
     */
    private Object getHitTestResult(View view) {
        Object hitTestResult = null;
        if (view == null) {
            Log.e(TAG, "webView is null");
            return null;
        }
        Class<?> clz = view.getClass();
        Method method = ReflectUtils.getMethod(clz, mGetHitTestResultName);
        try {
            hitTestResult = ReflectUtils.invoke(view, method);
        } catch (UnsupportedOperationException e) {
            Log.w(TAG, "UnsupportedOperationException getHitTestResult");
        }
        return hitTestResult;
    }

    /**
     * getType and getExtra each call getHitTestResult, so the view is queried twice. Types 5, 7
     * and 8 return the extra string; anything else, including 0 for a missing result, returns
     * null.
     */
    public String analyzeWebView(View view) {
        int type = getType(view);
        Log.i(TAG, "PartnerWebView type = " + type);
        if (type == SRC_IMAGE_ANCHOR_TYPE || type == IMAGE_TYPE || type == SRC_ANCHOR_TYPE) {
            String extra = getExtra(view);
            return extra;
        } else {
            Log.i(TAG, "unknown type: " + type);
            return null;
        }
    }

    /**
     * Only a String return is accepted; a null hit-test result, a non-string value or an
     * UnsupportedOperationException leaves the result null.
     */
    public String getExtra(View view) {
        String result = null;
        Object hitTestResult = getHitTestResult(view);
        if (hitTestResult != null) {
            Method m = ReflectUtils.getMethod(hitTestResult.getClass(), mGetExtraName);
            try {
                Object oj = ReflectUtils.invoke(hitTestResult, m);
                if (oj instanceof String) {
                    result = (String) oj;
                }
            } catch (UnsupportedOperationException e) {
                Log.w(TAG, "UnsupportedOperationException getExtra");
            }
            Log.i(TAG, "result extra: " + result);
        }
        return result;
    }

    /**
     * The invoke result is used only if it is an Integer. Every failure maps to UNKNOWN_TYPE,
     * which analyzeWebView then rejects.
     */
    public int getType(View view) {
        Object hitTestResult = getHitTestResult(view);
        int result = UNKNOWN_TYPE;
        if (hitTestResult == null) {
            return UNKNOWN_TYPE;
        }
        Method method = ReflectUtils.getMethod(hitTestResult.getClass(), mGetTypeName);
        try {
            Object oj = ReflectUtils.invoke(hitTestResult, method);
            if (oj instanceof Integer) {
                result = (Integer) oj;
            }
        } catch (UnsupportedOperationException e) {
            Log.w(TAG, "UnsupportedOperationException getType");
        }
        Log.i(TAG, "result type is: " + result);
        return result;
    }

    /**
     * When there is no extra string, no fetch starts and a non-null callback is told through
     * ReflectUtils.invokeOnImageFetched with null; otherwise fetching and reporting are left to
     * AsyncImageGetter.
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
