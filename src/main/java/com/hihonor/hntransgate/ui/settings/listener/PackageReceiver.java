/*
 * Rebuilds the service data when a package is installed or removed. Each accepted broadcast
 * refreshes the static icon info and service lists in SearchUtils, then hands the rebuilt list to
 * a ServicesViewModel if one has been set. A null context, intent or action is logged and dropped,
 * and any other action does nothing. setViewModel has to be called before broadcasts arrive for
 * the UI to refresh; until then only the static lists change.
 */
package com.hihonor.hntransgate.ui.settings.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.hntransgate.ui.settings.utils.SearchUtils;
import com.hihonor.hntransgate.ui.settings.utils.ServicesViewModel;
import com.hihonor.hntransgate.utils.Log;

/**
 * 应用程序安装卸载广播监听
 */
public class PackageReceiver extends BroadcastReceiver {
    private static final String TAG = "PackageReceiver";

    /**
     * Optional; stays null until setViewModel is called, and updateServiceData checks for that.
     */
    private ServicesViewModel mViewModel;

    /**
     * onReceive
     *
     * @param context context
     * @param intent  intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            Log.e(TAG, "IntentReceiver context null");
            return;
        }

        if (intent == null) {
            Log.e(TAG, "intent null");
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            Log.e(TAG, "action null");
            return;
        }

        // Added and removed share one path: the whole data set is rebuilt rather than patched for
        // the single package named in the intent.
        switch (action) {
            case Intent.ACTION_PACKAGE_REMOVED:
                Log.i(TAG, "onReceive ACTION_PACKAGE_REMOVED");
                updateServiceData(context);
                break;
            case Intent.ACTION_PACKAGE_ADDED:
                Log.i(TAG, "onReceive ACTION_PACKAGE_ADDED");
                updateServiceData(context);
                break;
            default:
                break;
        }
    }

    public void setViewModel(ServicesViewModel viewModel) {
        mViewModel = viewModel;
    }

    /**
     * 更新数据
     *
     * @param context context
     */
    private void updateServiceData(Context context) {
        // 更新数据
        SearchUtils.setHispLocalIconInfoList(context);
        // Runs after the icon info refresh, so the services list is built once the icon info has
        // been updated.
        SearchUtils.setServicesDataList(context);
        if (mViewModel != null) {
            // Passes the static list that setServicesDataList has just rebuilt; with no view model
            // set, the refresh stops at the static data.
            mViewModel.updateData(SearchUtils.mServicesDataList);
        }
    }
}
