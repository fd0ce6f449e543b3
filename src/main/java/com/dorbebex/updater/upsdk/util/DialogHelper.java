/*
 * Builds and shows the SDK's AlertDialogs over an Activity or, from any other context, as an
 * overlay window. In the update dialog, the confirm button tries to open the market's detail page
 * and stores the outcome in a one-element array. The dismiss listener reads that array to report
 * the end code. AlertDialog dismisses itself after a button listener returns, so the click sets
 * the code before the dismiss reports it. The callback, when present, hears each show, click and
 * dismiss.
 */
package com.dorbebex.updater.upsdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorbebex.updater.upsdk.R;
import com.dorbebex.updater.upsdk.UpdateSDKImpl;
import com.dorbebex.updater.upsdk.api.InteractionCallback;
import com.dorbebex.updater.upsdk.api.UpdateListener;
import com.dorbebex.updater.upsdk.bean.AppInfo;

/**
 * Dialogs of the SDK. The update dialog ends the interaction when it is dismissed: 3007 closed
 * without updating, 3008 the market's detail page was opened, 3009 it could not be opened.
 */
public final class DialogHelper {
    private static final int CODE_CLOSED = 3007;

    private static final int CODE_MARKET_STARTED = 3008;

    private static final int CODE_MARKET_FAILED = 3009;

    private DialogHelper() {
    }

    /**
     * Shows the update dialog on the main thread. A forced update has no "later" button and can't
     * be cancelled.
     */
    public static Dialog showDialog(final Context context, final AppInfo appInfo, final boolean isShowMsg,
                                    final InteractionCallback callback, UpdateListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.updater_dialog, null);
        ((TextView) view.findViewById(R.id.updater_version))
                .setText(context.getString(R.string.updater_dialog_version, appInfo.getVersionName()));
        ((TextView) view.findViewById(R.id.updater_size)).setText(DownloadSizeUtils.getSizeText(context, appInfo));
        ((TextView) view.findViewById(R.id.updater_desc)).setText(appInfo.getDesc());
        // A forced update blocks back and outside cancels and gets no later button, so confirm is
        // the only way out.
        boolean force = DownloadSizeUtils.isForceUpdate(appInfo);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.updater_dialog_title)
                .setView(view)
                .setCancelable(!force)
                .create();
        // An array, because a lambda can capture only an effectively final local. It stays 3007
        // when the dialog is cancelled or closed by the later button.
        final int[] endCode = {CODE_CLOSED};
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.updater_dialog_update),
                (d, which) -> {
                    if (callback != null) {
                        // The confirm hook runs before the market jump, whatever its outcome.
                        callback.onUpdateDialogConfirmClick(dialog);
                    }
                    if (CommonUtils.trySkipToMarketDetail(context, appInfo.getPkgName(), appInfo.getAppName(),
                            appInfo.getPkgChannel())) {
                        endCode[0] = CODE_MARKET_STARTED;
                        if (callback != null) {
                            callback.onAppStorePageStart();
                        }
                    } else {
                        endCode[0] = CODE_MARKET_FAILED;
                        // On failure, isShowMsg and the callback go on to UpdateSDKImpl's toast.
                        UpdateSDKImpl.showToast(context, context.getString(R.string.update_get_info_fail),
                                isShowMsg, callback);
                    }
                });
        if (!force) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.updater_dialog_later),
                    (d, which) -> {
                        if (callback != null) {
                            callback.onUpdateDialogCancelClick(dialog);
                        }
                    });
        }
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onUpdateDialogDismiss(dialog);
            }
            // Runs for every way the dialog closes, so each dismissal reports one end code.
            UpdateSDKImpl.notifyInteractionEnd(callback, endCode[0]);
        });
        // Unlike showUpdatingDialog, this is not posted, so the caller must already be on the main
        // thread.
        show(context, dialog);
        if (callback != null) {
            // Reported only after show returns, when the window is already up.
            callback.onUpdateDialogShow(dialog);
        }
        return dialog;
    }

    /**
     * Tells the user that the system updater is already installing this version.
     */
    public static void showUpdatingDialog(final Context context, final boolean cancelable, final AppInfo appInfo,
                                          boolean supportMobileNet, InteractionCallback callback,
                                          UpdateListener listener) {
        // Posted to the main thread, so it may be called from any thread. The OK button only
        // closes the dialog, and with cancelable false it is the only way out.
        MainThreadUtils.runOnMainThread(() -> show(context, new AlertDialog.Builder(context)
                .setTitle(appInfo.getAppName())
                .setMessage(R.string.update_message_updating)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(cancelable)
                .create()));
    }

    /**
     * Outside an Activity the dialog needs an overlay window, which the caller has checked it may
     * draw.
     */
    private static void show(Context context, Dialog dialog) {
        // The window check guards setType, which must run before show for the overlay type to
        // apply.
        if (!(context instanceof Activity) && dialog.getWindow() != null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();
    }
}
