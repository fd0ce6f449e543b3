package com.dorbebex.updater.upsdk.api;

import android.app.Dialog;

/**
 * Lets a caller follow the update dialog, the network tip dialog, toasts and the store page while
 * an update is handled, ending with a result code. Only onUpdateDialogShow must be overridden;
 * every other hook does nothing by default.
 */
public abstract class InteractionCallback {

    public abstract void onUpdateDialogShow(Dialog updateDialog);

    public void onUpdateDialogCancelClick(Dialog updateDialog) {

    }

    public void onUpdateDialogConfirmClick(Dialog updateDialog) {

    }

    public void onUpdateDialogDismiss(Dialog updateDialog) {

    }

    public void onNetTipDialogShow(Dialog netTipDialog) {

    }

    public void onNetTipDialogCancelClick(Dialog netTipDialog) {

    }

    public void onNetTipDialogConfirmClick(Dialog netTipDialog) {

    }

    public void onNetTipDialogDismiss(Dialog netTipDialog) {

    }

    public void onToastShow(String toastMsg) {

    }

    public void onAppStorePageStart() {

    }

    public void onInteractionEnd(int resultCode) {

    }
}
