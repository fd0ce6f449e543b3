/*
 * Copies text to the system clipboard as plain-text clip data, using the application context. A
 * null context or empty content does nothing, and a null label becomes empty. A refused clipboard
 * or any other failure is logged rather than thrown, so callers get no signal of failure.
 */
package com.hihonor.hntransgate.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

public abstract class ClipboardUtils {
    public static void copyText(Context context, CharSequence label, CharSequence content) {
        if (context == null || TextUtils.isEmpty(content)) {
            Log.w("ClipboardUtils", "copyText return");
            return;
        }
        try {
            Object clipManager =
                    context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The instanceof check also covers a null service, which is logged instead of copied.
            if (clipManager instanceof ClipboardManager) {
                // 封装成文本类型
                ClipData mClipData =
                        ClipData.newPlainText(label == null ? "" : label, content);
                // 传递剪贴数据
                ((ClipboardManager) clipManager).setPrimaryClip(mClipData);
            } else {
                Log.w("ClipboardUtils", "copyText object is not ClipboardManager");
            }
        } catch (SecurityException e) {
            Log.e("ClipboardUtils", "error in copyText,not allowed to visit clipboard");
        } catch (Exception e) {
            Log.e("ClipboardUtils", "fail to set clipData in getPrimaryClip.");
        }
    }
}
