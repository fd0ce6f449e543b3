/*
 * Bitmap helpers for checking, saving and loading icon images. isBitmapValid treats a bitmap as
 * usable only if it is present, unrecycled, has non-zero size and has at least one pixel that is
 * not fully transparent. saveBitmapToFile writes JPEG at quality 100 to filePath/fileName and
 * always closes the stream, and loadBitmapFromFile reads such a file back as a BitmapDrawable for
 * the given context's resources.
 */
package com.hihonor.hntransgate.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public abstract class TransGateBitmapUtils {
    /**
     * TAG
     */
    private static final String TAG = "TransGateBitmapUtils";

    /**
     * isBitmapValid: 判断icon是否无效（像素是否都为空）
     *
     * @param bitmap bitmap
     * @return true/false
     */
    public static boolean isBitmapValid(Bitmap bitmap) {
        try {
            if (bitmap == null || bitmap.isRecycled()) {
                Log.e(TAG, "bitmap is null");
                return false;
            }
            if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                Log.e(TAG, "bitmap size is 0");
                return false;
            }
            // Scans column by column and stops at the first visible pixel, so only a fully
            // transparent image pays the full width × height cost.
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int y = 0; y < bitmap.getHeight(); y++) {
                    int pixel = bitmap.getPixel(x, y);
                    // The mask keeps only the alpha byte of the ARGB colour, so any non-zero alpha
                    // counts as visible.
                    if ((pixel & 0xff000000) != 0) {
                        // 像素不为空，返回有效
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isBitmapValid():" + e.getMessage());
        }
        // Reached both for a fully transparent image and after a caught exception, so both cases
        // return false.
        Log.e(TAG, "bitmap is transparent");
        return false;
    }

    /**
     * saveBitmapToFile：把图片保存到文件
     *
     * @param bitmap   图片
     * @param filePath 文件路径
     * @param fileName 文件名
     */
    public static void saveBitmapToFile(Bitmap bitmap, String filePath, String fileName) {
        FileOutputStream fos = null;
        try {
            if (bitmap == null || bitmap.isRecycled() || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(fileName)) {
                Log.e(TAG, "saveBitmapToFile params error");
                return;
            }
            File file = new File(filePath, fileName);
            fos = new FileOutputStream(file);
            if (!bitmap.isRecycled()) {
                // JPEG has no alpha channel, so transparent areas are not kept in the saved file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
        } catch (Exception ex) {
            Log.e(TAG, "saveBitmapToFile Exception:" + ex.getMessage());
        } finally {
            // The stream is closed even when opening or compressing failed, and a failure to close
            // is only logged.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "saveBitmapToFile IOException");
            }
        }
    }

    /**
     * loadBitmapFromFile：从文件中加载图片
     *
     * @param context  context
     * @param filePath 文件路径
     * @param fileName 文件名
     * @return 图片
     */
    public static Drawable loadBitmapFromFile(Context context, String filePath, String fileName) {
        Drawable drawable = null;
        if (context != null && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(fileName)) {
            File file = new File(filePath, fileName);
            if (!file.exists()) {
                Log.e(TAG, "file not exist");
            } else {
                try {
                    // getCanonicalPath can throw an IOException, in which case the method returns
                    // null.
                    String canonicalPath = file.getCanonicalPath();
                    Bitmap bitmap = BitmapFactory.decodeFile(canonicalPath);
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                } catch (IOException IOEx) {
                    Log.e(TAG, "loadBitmapFromFile IOException");
                }
            }
        } else {
            Log.e(TAG, "loadBitmapFromFile params error");
        }
        // Null when the context, path or name is missing, when the file does not exist, or when
        // resolving its path fails.
        return drawable;
    }
}
