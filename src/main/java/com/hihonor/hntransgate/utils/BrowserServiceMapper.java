/*
 * Translates selected custom services between the service ids of two browser packages. It then
 * rewrites the stored selection to match whichever browser is installed as a system app. Two
 * static tables hold the id pairs. updateBrowserCustomService merges the database selection with
 * browser entries kept in preferences and swaps each browser entry for its counterpart through the
 * tables and HispInfoManager lookups. It clears those preferences once anything was mapped, then
 * saves the result back to the database.
 */
package com.hihonor.hntransgate.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public abstract class BrowserServiceMapper {
    /**
     * Many-to-one: each key in the two commented groups maps to one id, so twelve keys share six
     * values.
     */
    private static Map<String, String> mIdHonorToBMap = new HashMap<>();
    /**
     * Inverse of the table above: each of the six ids lists its two counterpart ids, first from
     * the first group, then from the second.
     */
    private static Map<String, List<String>> mIdBToHonorMap = new HashMap<>();

    /**
     * Entries produced by the latest mapping pass; cleared at the start of each
     * updateBrowserCustomService run and used only to decide whether the preferences are cleared.
     */
    private static List<HispLocalIconInfo> mBrowserInfoList = new ArrayList<>();

    //honorbrowser -> b
    static {
        mIdHonorToBMap.put("371071847980072960","192303665699094528");
        mIdHonorToBMap.put("387700401400446976","245983510358130688");
        mIdHonorToBMap.put("372461965513064448","222723596395479040");
        mIdHonorToBMap.put("372464218865139712","222722557445406720");
        mIdHonorToBMap.put("382885768844017664","222720378672250880");
        mIdHonorToBMap.put("372455261585014784","228508721913790464");

        //hihonorbrowser -> b
        mIdHonorToBMap.put("372893913423282176","192303665699094528");
        mIdHonorToBMap.put("390568707283222528","245983510358130688");
        mIdHonorToBMap.put("372898606501330944","222723596395479040");
        mIdHonorToBMap.put("372899936758398976","222722557445406720");
        mIdHonorToBMap.put("382972472720359424","222720378672250880");
        mIdHonorToBMap.put("372895722250436608","228508721913790464");

        //b -> honorbrowser
        mIdBToHonorMap.put("192303665699094528",
                Arrays.asList("371071847980072960","372893913423282176"));
        mIdBToHonorMap.put("245983510358130688",
                Arrays.asList("387700401400446976","390568707283222528"));
        mIdBToHonorMap.put("222723596395479040",
                Arrays.asList("372461965513064448","372898606501330944"));
        mIdBToHonorMap.put("222722557445406720",
                Arrays.asList("372464218865139712","372899936758398976"));
        mIdBToHonorMap.put("222720378672250880",
                Arrays.asList("382885768844017664","382972472720359424"));
        mIdBToHonorMap.put("228508721913790464",
                Arrays.asList("372455261585014784","372895722250436608"));
    }



    /**
     * Returns null for an id in neither group.
     */
    public static String getBFromHonor(String honorUniServiceId) {
        return mIdHonorToBMap.get(honorUniServiceId);
    }

    public static List<String> getHonorFromB(String bUniServiceId) {
        return mIdBToHonorMap.get(bUniServiceId);
    }


    /**
     * True only when the package is installed with FLAG_SYSTEM set; a null context, a missing
     * package or any lookup error is logged and gives false.
     */
    public static boolean isBInstallSystemApp(Context context) {
        if (context == null) {
            Log.w("BrowserServiceIdMapper", "isInstallSystemApp context is null");
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        String error = "isPackageExist, appInfo is null";
        try {
            applicationInfo = packageManager.getApplicationInfo(
                    "com.hihonor.baidu.browser", 0);
        } catch (PackageManager.NameNotFoundException e) {
            error = "isInstallSystemApp NameNotFoundException";
        } catch (Exception e) {
            error = "isInstallSystemApp Exception: " + e.getMessage();
        }

        if (applicationInfo == null) {
            Log.e("BrowserServiceIdMapper", error);
            return false;
        }
        return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }


    public static void updateBrowserCustomService(Context context) {
        if (context == null) {
            Log.w("BrowserServiceIdMapper", "updateBrowserCustomService context is null");
            return;
        }
        //1.polish new list
        List<HispLocalIconInfo> hispLocalIconInfoStrippedList = new ArrayList<>();

        //2.read custom service from db
        List<HispLocalIconInfo> hispLocalIconInfoList =
                HispInfoManager.queryCustomSelectedData(context);

        //3.read custom service from sp
        mBrowserInfoList.clear();
        // Browser entries stored in preferences are appended to the database list, so they go
        // through the same mapping below; a null or empty result adds nothing.
        List<HispLocalIconInfo> browserDataList = PreferenceHelper.getBrowserData(context);
        Log.i("BrowserServiceIdMapper", "updateBrowserCustomService hispLocalIconInfoList = " +
                hispLocalIconInfoList.size() +"  browserData = " +
                (browserDataList == null?0:browserDataList.size()) );
        if (browserDataList != null && browserDataList.size() > 0){
            hispLocalIconInfoList.addAll(browserDataList);
        }

        //4.filter out old browser + nonsystem + selected / system + selected
        boolean isBDebugApp = isBInstallSystemApp(context);

        if (hispLocalIconInfoList.size() > 0) {

            for (HispLocalIconInfo info : hispLocalIconInfoList) {
                String packageName = info.getPackageName();
                // When the checked package is not a system app, its entries are replaced by the
                // first counterpart id, in table order, that has a database record. If none has
                // one, the entry is dropped.
                if ("com.hihonor.baidu.browser".equals(packageName) && !isBDebugApp) {
                    Optional.ofNullable(getHonorFromB(info.getServiceId()))
                            .orElse(Collections.emptyList())
                            .stream()
                            .filter(id -> !TextUtils.isEmpty(id))
                            .map(id -> HispInfoManager.queryDataByServiceId(id, context))
                            .filter(Objects::nonNull)
                            .findFirst()
                            .ifPresent(info1 -> {
                                hispLocalIconInfoStrippedList.add(info1);
                                mBrowserInfoList.add(info1);
                            });
                } else if ("com.dorbebex.browser".equals(packageName) && isBDebugApp) {
                    // When the checked package is a system app, entries of the other browser
                    // package are replaced by the database record of their single mapped id. With
                    // no mapping or no record, the entry is dropped.
                    Optional.ofNullable(getBFromHonor(info.getServiceId()))
                            .filter(id -> !TextUtils.isEmpty(id))
                            .map(id -> HispInfoManager.queryDataByServiceId(id, context))
                            .ifPresent(info1 -> {
                                hispLocalIconInfoStrippedList.add(info1);
                                mBrowserInfoList.add(info1);
                            });
                } else {
                    // Every other entry, including browser entries that already match the
                    // installed browser, is kept unchanged.
                    hispLocalIconInfoStrippedList.add(info);
                }
            }
        }


        //5.clear browser data in sp once mapped
        if (!mBrowserInfoList.isEmpty()) {
            // Cleared only when at least one entry was mapped, so unmapped preference data remains
            // for a later pass.
            PreferenceHelper.cleanBrowserDataSp(context);
        }


        //6.save list to db
        HispInfoManager.saveCustomSelectedInfoToDb(hispLocalIconInfoStrippedList, context);

    }


}
