/*
 * Builds the list of launcher apps shown in the drag settings screen. It queries the current
 * user's launcher activities and sorts them by label. Only packages on the content recognizer
 * service's supported list are kept, and packages on the configured hidden-icon list are dropped.
 * The remaining apps get a switch that is on unless the package is on the service's drag
 * blacklist. The service binder is looked up once and cached in a static field shared by every
 * instance.
 */
package com.hihonor.hntransgate.ui.settings.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hncontentrecognizer.IHnContentRecognizerManagerService;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.hntransgate.ui.settings.listener.IAppController;
import com.hihonor.hntransgate.ui.settings.view.ChildAppItemInfo;
import com.hihonor.hntransgate.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * DragAppController类，实现AppController接口，提供真实的数据
 *
 */
public class DragAppController implements IAppController {
    private static final String TAG = "DragAppController";

    /**
     * Passed unchanged as the flags of the launcher activity query.
     */
    private static final int PACKAGE_FLAG = 786560;

    private static final String PACKAGES_EMPTY = "";

    /**
     * Shared cache of the service interface, set on the first lookup that finds the binder.
     */
    public static IHnContentRecognizerManagerService anInterface = null;

    private Activity mActivity;

    /**
     * 构造方法
     *
     * @param act Activity
     */
    public DragAppController(Activity act) {
        mActivity = act;
    }

    /**
     * get ContentRecognizer service interface
     *
     * @return IHnContentRecognizerManagerService
     */
    public static IHnContentRecognizerManagerService getContentRecognizerManagerService() {
        IHnContentRecognizerManagerService iHnContentRecognizerManagerService = null;
        // If the binder is missing, the method returns null without caching, so the next call
        // tries the lookup again.
        if (anInterface == null) {
            IBinder binder = ServiceManagerEx.getService("HnContentRecognizerManagerService");
            if (binder == null) {
                Log.e(TAG, "HnContentRecognizerManagerService not found");
                return iHnContentRecognizerManagerService;
            }
            anInterface = IHnContentRecognizerManagerService.Stub.asInterface(binder);
        }
        iHnContentRecognizerManagerService = anInterface;
        return iHnContentRecognizerManagerService;
    }

    /**
     * Falls back to an empty list when the service is missing or the remote call fails.
     */
    private List getDragBlackList() {
        List dragBlackListFromSetting = new ArrayList();
        try {
            IHnContentRecognizerManagerService contentRecognizerManagerService = getContentRecognizerManagerService();
            if (contentRecognizerManagerService != null) {
                dragBlackListFromSetting = contentRecognizerManagerService.getDragBlackListFromSetting();
                Log.i(TAG, "dragBlackListFromSetting:" + dragBlackListFromSetting);
            } else {
                Log.e(TAG, "getDragBlackList IHnContentRecognizerManagerService is null");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "checkService: cannot get service");
        }
        return dragBlackListFromSetting;
    }

    private List getPackages(PackageManager pm) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        int flags = PACKAGE_FLAG;
        // The query runs for the current foreground user, not the process's own user.
        return PackageManagerEx.queryIntentActivitiesAsUser(pm, intent, flags, ActivityManagerEx.getCurrentUser());
    }

    private List getSupportDragPackageList() {
        List dragPackageListFromXml = new ArrayList();
        try {
            IHnContentRecognizerManagerService contentRecognizerManagerService = getContentRecognizerManagerService();
            if (contentRecognizerManagerService != null) {
                // The service's result replaces the empty default and may itself be null, which
                // getAppControlInfoList checks.
                dragPackageListFromXml = contentRecognizerManagerService.getDragPackageListFromXml();
                Log.i(TAG, "getSupportDragPackageList:" + dragPackageListFromXml);
            } else {
                Log.e(TAG, "getSupportDragPackageList IHnContentRecognizerManagerService is null");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "checkService: cannot get service");
        }
        return dragPackageListFromXml;
    }

    /**
     * 获取视图所需list集合
     *
     * @return List
     */
    @Override
    public List getAppControlInfoList() {
        // Uptime is recorded so the log can report how long the full list build took.
        long start = SystemClock.uptimeMillis();
        final PackageManager pm = mActivity.getPackageManager();
        // Stays empty if there is no PackageManager or the supported list is null.
        List listAnas = new ArrayList(0);
        if (pm != null) {
            List resolves = getPackages(pm);
            // Sorting before filtering keeps the output in display-name order.
            Collections.sort(resolves, new ResolveInfo.DisplayNameComparator(pm));
            List supportDragPackageList = getSupportDragPackageList();
            // Without a supported list no app can pass the whitelist, so an empty result is
            // returned at once.
            if (supportDragPackageList == null) {
                Log.e(TAG, "getSupportDragPackageList result is null");
                return listAnas;
            }
            List dragBlackList = getDragBlackList();
            Set applistHide = CommonUtils.getHideAppIconList(mActivity);
            for (ResolveInfo resolveinfo : (List<ResolveInfo>) resolves) {
                String packageName = resolveinfo.activityInfo.packageName;
                // 白名单过滤
                if (!supportDragPackageList.contains(packageName)) {
                    continue;
                }
                // cust 配置过滤
                if (applistHide != null && applistHide.contains(packageName)) {
                    Log.i(TAG, "skip package due to hide_app_icon_list: " + packageName);
                    continue;
                }
                // Only a plain String label is used; any other CharSequence becomes empty, and
                // that app is skipped below.
                String title = resolveinfo.loadLabel(pm) instanceof String
                    ? (String) resolveinfo.loadLabel(pm) : PACKAGES_EMPTY;
                if (TextUtils.isEmpty(title)) {
                    continue;
                }
                // The fourth argument is the switch state: on unless the package is blacklisted.
                ChildAppItemInfo itemInfo = new ChildAppItemInfo(packageName, title, resolveinfo.loadIcon(pm),
                    !dragBlackList.contains(packageName));

                listAnas.add(itemInfo);
            }
        }

        long now = SystemClock.uptimeMillis();
        // Logs the elapsed time in milliseconds along with how many apps were kept.
        Log.i(TAG, "getInstalledAppList take " + (now - start) + "ms " + listAnas.size());
        return listAnas;
    }
}
