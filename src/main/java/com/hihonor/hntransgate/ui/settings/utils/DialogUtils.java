/*
 * Builds and shows a confirmation dialog for the expand business preference. Agreeing writes 1 to
 * the system setting expand_switch, and cancelling only dismisses the dialog. After each call the
 * current time and a show count are stored, and DateUtils.isShowDialogForTime reads that time to
 * space out later displays.
 */
package com.hihonor.hntransgate.ui.settings.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.Statistics;

/**
 * 弹窗工具类
 */
public abstract class DialogUtils {

    /**
     * 日志tag
     */
    public static String TAG = "DialogUtils";

    /**
     * showDialog
     * @param context context
     */
    public static void showDialog(Context context) {
        if (null == context) {
            Log.w(TAG, "showDialog: context is null  ");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 33951760);
        View customView = View.inflate(context, R.layout.dialog_custom_layout, null);
        // 设置自定义布局
        builder.setCustomTitle(customView);
        // 设置其他Dialog配置
        builder.setMessage(context.getString(R.string.expand_business_preference_text));
        builder.setPositiveButton(R.string.expand_business_dialog_agree, (dialog, which) -> {
            Settings.System.putInt(context.getContentResolver(), "expand_switch", 1);
        });
        builder.setOnCancelListener(null);
        builder.setOnKeyListener(null);
        builder.setOnDismissListener(null);
        builder.setNegativeButton(R.string.drag_setting_cancel, (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        // Only the buttons or back can close the dialog; touches outside it are ignored.
        dialog.setCanceledOnTouchOutside(false);
        // 对话框显示
        if (!((Activity) context).isFinishing()) {
            try {
                dialog.show();
            } catch (Exception exception) {
                com.hihonor.hntransgate.utils.Log.e(TAG, "Activity is not running");
            }
        }
        // 更新最近显示时间
        Statistics.setValueFromSp(context, "last_show_time", System.currentTimeMillis());
        // The time and count are recorded even when the dialog was skipped or failed to show.
        Statistics.statisticsUseCount(context, "show_count");
    }
}
