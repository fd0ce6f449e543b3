/*
 * Shows a system-overlay confirmation dialog over other apps. Agreeing writes 1 to the system
 * setting "expand_switch". Any dismissal or cancel finishes the activity. showDialog builds the
 * dialog, types its window as an application overlay and shows it. On first creation only, it also
 * records the show time and a show count. onDestroy tears the dialog down without letting its
 * dismiss listener run.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.Statistics;

public class DialogActivity extends Activity {
    /**
     * The dialog currently owned by this activity; onDestroy clears it to null.
     */
    private AlertDialog mDialog;
    /**
     * True when onCreate received saved state, so a recreated activity does not record the show
     * statistics a second time.
     */
    private boolean mRecreated;

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 33951760);
        builder.setTitle(R.string.expand_business_toast_title);
        builder.setMessage(getString(R.string.expand_business_preference_text));
        builder.setPositiveButton(R.string.expand_business_dialog_agree,
            (dialogface, id) -> Settings.System.putInt(getContentResolver(),
            "expand_switch", 1));
        builder.setOnCancelListener(null);
        builder.setOnKeyListener(null);
        builder.setOnDismissListener(dialogface -> DialogActivity.this.finish());
        builder.setNegativeButton(R.string.drag_setting_cancel,
            (dialogface, id) -> DialogActivity.this.finish());

        // A dialog that is already showing is kept and reused; otherwise a fresh one is built from
        // the builder above.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = builder.create();
        }
        mDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = mDialog.getWindow();
        // Without a window the overlay type cannot be applied, so the dialog is not shown and no
        // statistics are recorded.
        if (dialogWindow == null) {
            Log.w("system dialog", "dialog window is null");
            return;
        }
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        CommonUtils.setFlagForOverlayWindow(dialogWindow);
        mDialog.show();

        if (!mRecreated) {
            Statistics.setValueFromSp(this, "last_show_time", System.currentTimeMillis());
            Statistics.statisticsUseCount(this, "show_count");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecreated = savedInstanceState != null;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_layout);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        showDialog();

    }

    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            // The listener is cleared first so that this dismiss does not call finish() while the
            // activity is already being destroyed.
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }
}
