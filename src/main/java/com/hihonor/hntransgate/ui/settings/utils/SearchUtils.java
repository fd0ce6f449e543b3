package com.hihonor.hntransgate.ui.settings.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;
import com.hihonor.hntransgate.ui.settings.bean.ServicesData;
import com.hihonor.hntransgate.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Data of the services editor and the service search, built from the service catalogue: every
 * supported service whose app is installed, grouped by intent (category), and the user's selected
 * services among them. Each setter rebuilds one list and replaces it whole, so a reader on the main
 * thread never sees a list half built.
 */
public class SearchUtils {
    private static final String TAG = "SearchUtils";

    /**
     * Catalogue rows of the available services.
     */
    public static volatile List<HispLocalIconInfo> mHispLocalIconInfoList = new ArrayList<>();

    /**
     * Available services, grouped by intent.
     */
    public static volatile List<ServicesData> mServicesDataList = new ArrayList<>();

    /**
     * Ids of mServicesDataList.
     */
    public static volatile List<String> mServicesIdList = new ArrayList<>();

    /**
     * Selected catalogue rows, in the user's order; null until loaded.
     */
    public static volatile List<HispLocalIconInfo> mCustomHispLocalIconInfoList;

    /**
     * Selected services that are still available, in the user's order.
     */
    public static volatile List<ServicesData> mRightDiyDataList = new ArrayList<>();

    private SearchUtils() {
    }

    /**
     * Reads the available services from the catalogue: supported, one row per service id, and
     * only those whose app is installed.
     *
     * @param context context
     */
    public static void setHispLocalIconInfoList(Context context) {
        List<HispLocalIconInfo> list = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Object obj : HispInfoManager.queryAllData(context)) {
            HispLocalIconInfo info = (HispLocalIconInfo) obj;
            if (info == null || !info.isSupported() || ids.contains(info.getServiceId())
                    || !HispInfoManager.isAppInstalled(context, info.getPackageName())) {
                continue;
            }
            ids.add(info.getServiceId());
            list.add(info);
        }
        mHispLocalIconInfoList = list;
        Log.i(TAG, "setHispLocalIconInfoList " + list.size());
    }

    /**
     * Turns the available services into list items, grouped by intent in the order each intent
     * first appears.
     *
     * @param context context
     */
    public static void setServicesDataList(Context context) {
        Map<String, List<ServicesData>> groups = new LinkedHashMap<>();
        for (HispLocalIconInfo info : mHispLocalIconInfoList) {
            String intent = info.getIntent() == null ? "" : info.getIntent();
            List<ServicesData> group = groups.get(intent);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(intent, group);
            }
            group.add(toServicesData(context, info));
        }
        List<ServicesData> list = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (List<ServicesData> group : groups.values()) {
            for (ServicesData data : group) {
                list.add(data);
                ids.add(data.getId());
            }
        }
        mServicesIdList = ids;
        mServicesDataList = list;
    }

    /**
     * Reads the user's selected services from the catalogue.
     *
     * @param context context
     */
    public static void setCustomHispLocalIconInfoList(Context context) {
        List<HispLocalIconInfo> list = new ArrayList<>();
        for (Object obj : HispInfoManager.queryCustomSelectedData(context)) {
            list.add((HispLocalIconInfo) obj);
        }
        mCustomHispLocalIconInfoList = list;
    }

    /**
     * The selected services that are still available, as the same items the catalogue list holds.
     *
     * @param context context
     */
    public static void setRightDiyDataList(Context context) {
        Map<String, ServicesData> byId = new HashMap<>();
        for (ServicesData data : mServicesDataList) {
            byId.put(data.getId(), data);
        }
        List<ServicesData> list = new ArrayList<>();
        if (mCustomHispLocalIconInfoList != null) {
            for (HispLocalIconInfo info : mCustomHispLocalIconInfoList) {
                ServicesData data = info == null ? null : byId.get(info.getServiceId());
                if (data != null && !list.contains(data)) {
                    list.add(data);
                }
            }
        }
        mRightDiyDataList = list;
    }

    /**
     * The catalogue rows of the given services, in their order, for storing the selection.
     * Services no longer in the catalogue are left out.
     *
     * @param servicesDataList services
     * @return catalogue rows
     */
    public static List<HispLocalIconInfo> convertServiceToHispData(List servicesDataList) {
        Map<String, HispLocalIconInfo> byId = new HashMap<>();
        for (HispLocalIconInfo info : mHispLocalIconInfoList) {
            byId.put(info.getServiceId(), info);
        }
        List<HispLocalIconInfo> list = new ArrayList<>();
        if (servicesDataList == null) {
            return list;
        }
        for (Object obj : servicesDataList) {
            HispLocalIconInfo info = obj == null ? null : byId.get(((ServicesData) obj).getId());
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * Whether the name contains the query, ignoring case and surrounding blanks.
     *
     * @param query query
     * @param name name
     * @return true on a match; an empty query matches nothing
     */
    public static boolean searchResult(String query, String name) {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(name) || query.trim().isEmpty()) {
            return false;
        }
        return name.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT));
    }

    /**
     * Available services whose name or app name matches the query.
     *
     * @param query query
     * @return matches, in list order
     */
    public static List<ServicesData> queryServicesData(String query) {
        List<ServicesData> result = new ArrayList<>();
        for (ServicesData data : mServicesDataList) {
            if (searchResult(query, data.getServiceName()) || searchResult(query, data.getPackageLabel())) {
                result.add(data);
            }
        }
        return result;
    }

    /**
     * Icon of the app that provides the service, kept on the item once loaded.
     *
     * @param context context
     * @param servicesData service
     * @return the icon, or null when the app is not installed
     */
    public static Drawable getPackageIcon(Context context, ServicesData servicesData) {
        if (context == null || servicesData == null || TextUtils.isEmpty(servicesData.getAppIcon())) {
            return null;
        }
        if (servicesData.getAppIconDrawable() != null) {
            return servicesData.getAppIconDrawable();
        }
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(servicesData.getAppIcon());
            servicesData.setAppIconDrawable(icon);
            return icon;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no app icon for " + servicesData.getAppIcon());
            return null;
        }
    }

    private static ServicesData toServicesData(Context context, HispLocalIconInfo info) {
        String label = info.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(info.getPackageName(), 0);
            label = String.valueOf(pm.getApplicationLabel(appInfo));
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no app label for " + info.getPackageName());
        }
        ServicesData data = new ServicesData(info.getLocalPath(), info.getPackageName(), info.getServiceName(),
                info.getServiceId(), label);
        // The catalogue grid draws the icons that the item carries.
        data.setServiceIconDrawable(Drawable.createFromPath(info.getLocalPath()));
        getPackageIcon(context, data);
        return data;
    }
}
