/*
 * Collects file paths for a live photo from a view. The view's target string is URL-decoded and
 * parsed as JSON. The array under a caller-given key lists expressions that ReflectHelperPlugin
 * evaluates against the view, and string, string array or string list results become paths. A
 * Bitmap result is kept in mBitmap instead and read later through getBitmap. When the view's
 * package equals PKG_WEIXIN, existing non-empty files are copied into a per-package folder under
 * TEMP_DRAG_DIR and the copies' paths are returned; otherwise the collected paths pass through
 * unchanged.
 */
package hihonor.android.view.contentprocess.plugin.processor;

import android.graphics.Bitmap;
import android.hncontentrecognizer.ViewInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.hihonor.android.os.FileUtilsEx;

import hihonor.android.view.contentprocess.plugin.ViewInfoEx;
import hihonor.android.view.contentprocess.utils.ActivityToken;
import hihonor.android.view.contentprocess.utils.LogPlugin;
import hihonor.android.view.contentprocess.utils.ReflectHelperPlugin;

import java.io.File;
import java.lang.reflect.Array;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePhotoViewProcessor {
    public static final String PKG_WEIXIN = "com.tencent.mm";
    /**
     * This is the shared public Downloads folder plus a hidden .tempDragFile subfolder;
     * processPaths appends the package name and a slash, so each package gets its own copy folder.
     */
    public static final String TEMP_DRAG_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/.tempDragFile/";
    private static final String TAG = "LivePhotoExtractor";
    /**
     * Wrapper built from the ViewInfo given to the constructor; analyzeLivePhotoView reads only
     * its target string.
     */
    private ViewInfoEx mViewInfo = null;
    private ActivityToken mToken;
    /**
     * Set as a side effect of getPathListFromJson when an expression yields a Bitmap, or through
     * setBitmap; it stays null otherwise.
     */
    private Bitmap mBitmap;

    public LivePhotoViewProcessor(ViewInfo info, ActivityToken token) {
        mViewInfo = ViewInfoEx.fromViewInfo(info);
        mToken = token;
    }

    /**
     * Every failure (no target, bad encoding, bad JSON) yields an empty list, never null. Example:
     * the target %7B%22imgs%22%3A%5B%22mA%22%5D%7D decodes to {"imgs":["mA"]}, so with
     * livePhotoImageParam imgs the single expression mA is evaluated against the view.
     */
    public List<String> analyzeLivePhotoView(View view, String livePhotoImageParam) {
        // Called ahead of the early returns, so it runs even when the target later turns out empty
        // or unparsable.
        ReflectHelperPlugin.clearCache();

        if (mViewInfo == null || TextUtils.isEmpty(mViewInfo.getTarget())) {
            Log.w(TAG, "analyzeLivePhotoView, target is empty");
            return new ArrayList<>();
        }
        String decodeTarget = mViewInfo.getTarget();
        try {
            // Percent escapes are decoded before parsing; a malformed escape throws and ends the
            // call with an empty list.
            decodeTarget = URLDecoder.decode(decodeTarget, "UTF-8");
        } catch (Exception exp) {
            Log.w(TAG, "analyzeLivePhotoView, target decode fail: " + exp.getMessage());
            return new ArrayList<>();
        }

        JSONObject targetJson;
        try {
            targetJson = new JSONObject(decodeTarget);
        } catch (JSONException exp) {
            Log.w(TAG, "analyzeLivePhotoView, parse target fail: " + exp.getMessage());
            return new ArrayList<>();
        }

        List<String> pathList = getPathListFromJson(view, targetJson, livePhotoImageParam);

        return processPaths(view, pathList);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Each array entry is one expression, and results are flattened in array order. Empty strings,
     * null items and non-string elements are dropped, and every kept path is trimmed. A Bitmap
     * result replaces mBitmap, so with several Bitmap results the last one wins. Returns an empty
     * list when the view, the JSON or the key is missing.
     */
    public List<String> getPathListFromJson(View view, JSONObject targetJson, String livePhotoImageParam) {
        List<String> resultList = new ArrayList<>();
        if (view == null || targetJson == null || TextUtils.isEmpty(livePhotoImageParam)) {
            return resultList;
        }

        JSONArray jsonArray = targetJson.optJSONArray(livePhotoImageParam);
        if (jsonArray == null || jsonArray.length() == 0) {
            return resultList;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            String expr = jsonArray.optString(i, null);
            if (TextUtils.isEmpty(expr)) {
                continue;
            }

            // The expression is trimmed before evaluation; the result's type picks the branch
            // below, and any other type, including null, is ignored.
            Object value = ReflectHelperPlugin.getValueByExpr(view, expr.trim());
            if (value instanceof String) {
                String path = ((String) value).trim();
                if (!TextUtils.isEmpty(path)) {
                    resultList.add(path);
                }
            } else if (value != null && value.getClass().isArray()) {
                int len = Array.getLength(value);
                for (int j = 0; j < len; j++) {
                    Object item = Array.get(value, j);
                    if (item != null) {
                        String path = (item instanceof String) ? ((String) item).trim() : null;
                        if (!TextUtils.isEmpty(path)) {
                            resultList.add(path);
                        }
                    }
                }
            } else if (value instanceof List<?>) {
                for (Object item : (List<?>) value) {
                    if (item == null) {
                        continue;
                    }

                    String path = (item instanceof String) ? ((String) item).trim() : null;
                    if (!TextUtils.isEmpty(path)) {
                        resultList.add(path);
                    }
                }
            } else if (value instanceof Bitmap) {
                LogPlugin.info(TAG, "getPathFromJson, mBitmap use expr bitmap");
                mBitmap = (Bitmap) value;
            }
        }

        return resultList;
    }

    /**
     * Returns the input list itself on every early exit and when nothing could be mapped, so
     * callers still get the original paths.
     */
    private List<String> processPaths(View view, List<String> pathList) {
        if (view == null || view.getContext() == null || pathList == null || pathList.isEmpty()) {
            return pathList;
        }

        String packageName = view.getContext().getPackageName();
        // 如果是微信 复制文件到临时拖拽目录下
        if (!PKG_WEIXIN.equals(packageName)) {
            return pathList;
        }

        String tempDragDir = TEMP_DRAG_DIR + packageName + "/";

        File dirFile = new File(tempDragDir);
        // If the folder is missing and cannot be created, no copying is tried and the original
        // paths are returned.
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            LogPlugin.warn(TAG, "processPaths, create dir failed: " + tempDragDir);
            return pathList;
        }

        // A LinkedHashSet keeps first-seen order and drops duplicate destinations: /a/x.jpg and
        // /b/x.jpg both map to the folder's x.jpg, which appears once.
        Set<String> mappedPathList = new LinkedHashSet<String>();
        for (String p : pathList) {
            File srcFile = new File(p);
            // Missing or zero-length sources are left out of the mapped result; they come back
            // only through the fallback to the original list when nothing at all is mapped.
            if (!srcFile.exists() || srcFile.length() == 0L) {
                LogPlugin.info(TAG, "processPaths, src file not exist or empty");
                continue;
            }

            String dstPath = tempDragDir + srcFile.getName();
            File dstFile = new File(dstPath);
            // By operator precedence this reads (exists and non-empty) or copy: an existing
            // non-empty file of the same name is reused without copying, and copyFile runs only
            // otherwise.
            if (dstFile.exists() && dstFile.length() > 0L
                || FileUtilsEx.copyFile(srcFile, dstFile)) {
                mappedPathList.add(dstPath);
            } else {
                LogPlugin.warn(TAG, "processPaths, copy file failed");
            }
        }

        if (mappedPathList.isEmpty()) {
            return pathList;
        }

        return new ArrayList<String>(mappedPathList);
    }
}
