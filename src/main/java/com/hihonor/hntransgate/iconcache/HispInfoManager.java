/*
 * Builds and keeps a local cache of services for a list of intent action strings. It queries
 * AppClipManager, turns each returned AppClipInfo into HispLocalIconInfo entries (one per
 * presentation language), saves their icons to local files and writes them to the hisp_icon_info
 * table. updateHispByIntentList is the main path: it checks preconditions, builds AppClipIntent
 * requests, queries, converts results, saves icons, updates the database and then refreshes the
 * user's selection in hisp_icon_info_selected. Static volatile flags shared by every caller block
 * overlapping loads and record whether cached data exists, mirrored in the "intent"
 * SharedPreferences file.
 */
package com.hihonor.hntransgate.iconcache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;

import com.hihonor.android.appclip.AppClipInfo;
import com.hihonor.android.appclip.AppClipIntent;
import com.hihonor.android.appclip.AppClipManager;
import com.hihonor.android.appclip.extraInfo.HISPBaseInfo;
import com.hihonor.android.appclip.extraInfo.Presentation;
import com.hihonor.android.appclip.extraInfo.deeplink.DeepLinkInfo;
import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;
import com.hihonor.hntransgate.iconcache.db.IconDbUtil;
import com.hihonor.hntransgate.serviceload.BrainConnectUtil;
import com.hihonor.hntransgate.utils.BrowserServiceMapper;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.MultiTaskUtils;
import com.hihonor.hntransgate.utils.PreferenceHelper;
import com.hihonor.hntransgate.utils.Statistics;
import com.hihonor.hntransgate.utils.TransGateConstants;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 海图(HISP)服务信息的查询、缓存与存储管理
 */
public abstract class HispInfoManager {
    /**
     * Fallback language tag, fixed once when the class loads. It is used for universal service
     * entries and when a selected service has no row in the device language.
     */
    private static final String DEFAULT_LANGUAGE = CommonUtils.isOverseaVersion() ? "en-US" : "zh-CN";

    // Hisp图标(包括下载到本地路径，从数据库导入内存)
    private static volatile List sPreLoadHispInfo;

    // sHasSaveHispInfo -1表示还没读取存在磁盘中的值，0表示无数据，1表示有数据
    private static volatile int sHasSaveHispInfo = -1;

    /**
     * Cached row count of hisp_icon_info, -1 until first read. isHispServiceEnough queries again
     * only while this is 1 or less, so once more than one row has been seen the value is not read
     * again.
     */
    private static volatile int sHispInfoNum = -1;

    /**
     * Set true only at the end of a preload that found data; nothing shown resets it. Once true,
     * preLoadHispInfo does nothing and queryDataByServiceId searches the in-memory list first.
     */
    private static volatile boolean sIsPreLoadedHispInfo = false;

    /**
     * Holds the locale pattern (for example "zh-%") captured when the preload finished.
     */
    private static volatile String sIsPreLoadedHispLang = "";

    /**
     * True from just before the background preload starts until it finishes or finds no rows.
     * While it is set, queryAllData returns an empty list without touching the database.
     */
    private static volatile boolean sIsPreLoadingHispInfo = false;

    /**
     * Set by updateHispByIntentList before its task runs and cleared when the task ends; while it
     * is true, isAbleToUpdateHispByIntentList refuses new updates.
     */
    private static volatile boolean sIsLoadingHispInfo = false;

    /**
     * Set while the getIntentList background task runs, so a second call returns false instead of
     * starting another fetch.
     */
    private static volatile boolean sGettingIntentList = false;

    /**
     * Maps a package name to a sort rank. saveSomeIconInfoToCustomDb uses it twice: its keys
     * select which entries seed the selected table, and its values order them.
     */
    private static Map sServicePackageName = new HashMap();

    /**
     * Intents whose query also asks for clip type 1 on top of type 2, so universal clips come back
     * and go through setUniversalServiceInfo.
     */
    private static List sIntentNeedUniversal = new ArrayList<>();

    /**
     * Index in the list being built of the entry for a DY_TOKEN_ID clip, or -1 if none; reset
     * before each conversion loop.
     */
    private static int sDyTokenIndex = -1;

    /**
     * Same as sDyTokenIndex, for a clip whose id is in DY_DIRECT_ID; both must be set for the
     * support override in the update task.
     */
    private static int sDyDirectLinkIndex = -1;

    /**
     * While false, the update task drops the three communications intents from the query and
     * deletes their stored rows and icons.
     */
    public static boolean mHasBrainIntentVersion = false;

    static {
        // Ranks 0, 1 and 2 give the order in which the seeded selected entries are saved.
        sServicePackageName.put("com.hihonor.magicvoice", 0);
        sServicePackageName.put("com.hihonor.collectcenter", 1);
        sServicePackageName.put("com.hihonor.android.instantshare", 2);

        sIntentNeedUniversal.add("com.hihonor.intent.utilities.favorites.ADD");
    }

    /**
     * Set by updateHispByIntentListNow. It adds query flag 512 to every request and is cleared at
     * the end of an update task.
     */
    private static volatile boolean sIsUpdateNow = false;

    /**
     * Captured at the start of each update and read by isSupported, which picks which of two
     * browser packages is marked unsupported.
     */
    private static boolean mInstallSystemApp;

    /**
     * Captured at the start of each update; while false, ids in YOYO_IMAGE_AGENT_ID are marked
     * unsupported and are not used to seed the selected table.
     */
    private static boolean mIsSupportYoYoImage;

    /**
     * The getter and setter share the class lock. The update task reads the value once per intent
     * and sends it as query flag 64 only in cloud debug mode when it is non-empty.
     */
    public static synchronized String getmUserId() {
        return userId;
    }

    public static synchronized void setmUserId(String mUserId) {
        userId = mUserId;
    }

    private static String userId;

    /**
     * 把存在sp中的意图取出来
     *
     * @param context 上下文
     * @return arrayList
     */
    public static List getIntentFromSp(Context context) {
        // Returns the stored intent set as a new list, in the set's iteration order, not the order
        // it was saved in. It returns an empty list for a null context or when nothing was stored.
        List intentList = new ArrayList();
        if (context == null) {
            return intentList;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("intent", Context.MODE_PRIVATE);
        Set<String> intentSet = sharedPreferences.getStringSet("intent_list", null);
        if (intentSet != null) {
            for (String intent : intentSet) {
                intentList.add(intent);
            }
        } else {
            Log.i("HispInfoManager", "getIntentFromSP fail");
        }
        return intentList;
    }

    /**
     * All five checks must pass: smart circulation support, a non-null list, the transgate_switch
     * system setting not 0, no update already running, and the user check.
     */
    private static boolean isAbleToUpdateHispByIntentList(List intentList, Context context) {
        if (!CommonUtils.getSupportSmartCirculation()) {
            return false;
        }

        if (intentList == null) {
            Log.w("HispInfoManager", "intentList is null, updateHispByIntentList fail");
            return false;
        }

        // A missing setting reads as the default 0, so updates stay off until the switch has been
        // written with a non-zero value.
        if (Settings.System.getInt(context.getContentResolver(), "transgate_switch", 0) == 0) {
            return false;
        }

        if (sIsLoadingHispInfo) {
            Log.i("HispInfoManager", "Loading hisp info");
            return false;
        }

        if (!CommonUtils.checkUser()) {
            return false;
        }

        return true;
    }

    /**
     * Handles type-1 clips, but only from the one package checked below; others add nothing. The
     * entry gets a single record in DEFAULT_LANGUAGE, named by the app's label. Its icon is drawn
     * from the app's own resource right away.
     */
    private static void setUniversalServiceInfo(AppClipInfo clipInfo, Context context, List hispInfoList, String actionName) {
        if (hispInfoList == null) {
            return;
        }

        if (clipInfo.universalAppClipInfo == null) {
            return;
        }

        // 只处理收藏中心的通用服务
        if ("com.hihonor.collectcenter".equals(clipInfo.universalAppClipInfo.pkg)) {
            List supportServiceList = CommonUtils.getServiceList();
            HispLocalIconInfo hispLocalIconInfo = new HispLocalIconInfo();
            hispLocalIconInfo.setServiceId(clipInfo.appClipId);
            hispLocalIconInfo.setServiceName(getUniversalServiceName(clipInfo.universalAppClipInfo.pkg, context));
            // The icon is written here because saveIconToLocalPath never fetches a "file" entry
            // from the network; it only logs it as failed if no other source supplies the icon.
            String localPath = HispIconCache.setLocalIconPath(clipInfo.appClipId, context);
            Drawable universalServiceDrawable = getUniversalServiceDrawableFromClipInfo(clipInfo, context);
            HispIconCache.downIconFromDrawable(universalServiceDrawable, localPath);
            hispLocalIconInfo.setLocalPath(localPath);
            hispLocalIconInfo.setLanguage(DEFAULT_LANGUAGE);
            hispLocalIconInfo.setServiceIconUrl("file");
            hispLocalIconInfo.setPackageName(clipInfo.universalAppClipInfo.pkg);
            hispLocalIconInfo.setIntent(actionName);
            // An empty support list means no filtering, the same rule as in isSupported. None of
            // isSupported's other filters apply to universal entries.
            hispLocalIconInfo.setSupported(supportServiceList.isEmpty() || supportServiceList.contains(clipInfo.appClipId));
            hispInfoList.add(hispLocalIconInfo);
        }

    }

    /**
     * Adds one entry per presentation of the clip, so a clip with N languages adds N entries
     * sharing the same id, intent and support flag. Writing tools clips are dropped when the
     * feature is off, and clips without presentations add nothing.
     */
    private static void setHispInfo(AppClipInfo clipInfo, Context context, List hispInfoList, String actionName) {
        if (clipInfo == null) {
            Log.e("HispInfoManager", "appClipInfo is null");
            return;
        }

        // This check removes the clip entirely rather than marking it unsupported, unlike the
        // filters in isSupported.
        if (clipInfo.deepLinkInfo != null
                && clipInfo.deepLinkInfo.nativeAppActivity != null
                && "com.hihonor.fileservice.writingtools.view.AIReadWriteToolsActivity".equals(clipInfo.deepLinkInfo.nativeAppActivity.activityName)) {
            if (!CommonUtils.isWritingToolsEnabled(context)) {
                Log.e("HispInfoManager", "writing tools is not enabled");
                return;
            }
        }

        if (hispInfoList == null) {
            return;
        }

        HISPBaseInfo baseInfo = clipInfo.baseInfo;
        if (baseInfo == null || baseInfo.presentations == null) {
            return;
        }

        // Computed once per clip, so every language entry of the clip gets the same value.
        boolean isSupported = isSupported(context, clipInfo);

        for (Presentation presentation : (List<Presentation>) (List) baseInfo.presentations) {
            String appIconUrl = null;
            // Only the large icon URL is used; when it is missing the URL stays null and
            // saveIconToLocalPath relies on the oversea map or an assets PNG.
            if (presentation.picture != null && presentation.picture.icon != null && presentation.picture.icon.large != null) {
                appIconUrl = presentation.picture.icon.large.url;
            }
            String language = presentation.language;
            String localPath = HispIconCache.setLocalIconPath(clipInfo.appClipId, context);

            HispLocalIconInfo hispLocalIconInfo = new HispLocalIconInfo();
            hispLocalIconInfo.setServiceId(clipInfo.appClipId);
            hispLocalIconInfo.setServiceName(presentation.name);
            hispLocalIconInfo.setServiceIconUrl(appIconUrl);
            hispLocalIconInfo.setLocalPath(localPath);
            hispLocalIconInfo.setLanguage(language);
            // The package name is filled in only when bit 2 of status is set; otherwise the entry
            // keeps HispLocalIconInfo's default.
            if ((clipInfo.status & 2) != 0) {
                hispLocalIconInfo.setPackageName(getHispPackageName(clipInfo));
            }
            hispLocalIconInfo.setActivityName(getDeepLinkActivityName(clipInfo));
            hispLocalIconInfo.setIntent(actionName);
            hispLocalIconInfo.setSupported(isSupported);
            hispInfoList.add(hispLocalIconInfo);

            // 单独为扫一扫中的令牌列表，做isSupported属性的更新，通过扫一扫动态码字段的isUseTokenLink控制
            int curIndex = hispInfoList.size() - 1;
            if (TransGateConstants.DY_TOKEN_ID.contains(clipInfo.appClipId)) {
                Log.i("HispInfoManager", "dy token id: " + clipInfo.appClipId + ", index: " + curIndex);
                sDyTokenIndex = curIndex;
            } else if (TransGateConstants.DY_DIRECT_ID.contains(clipInfo.appClipId)) {
                Log.i("HispInfoManager", "dy direct: " + clipInfo.appClipId + ", index: " + curIndex);
                sDyDirectLinkIndex = curIndex;
            }
        }

    }

    /**
     * Returns false at the first filter that matches, and true only if all pass. Unsupported
     * entries are still stored with the flag off, not removed. getHispPackageName never returns
     * null, so the equals calls below run on a real string.
     */
    private static boolean isSupported(Context context, AppClipInfo clipInfo) {
        String packageName = getHispPackageName(clipInfo);

        // 浏览器B版筛除处理
        if (packageName.equals("com.hihonor.baidu.browser") && !mInstallSystemApp) {
            return false;
        }
        if (packageName.equals("com.dorbebex.browser") && mInstallSystemApp) {
            return false;
        }

        // 筛除指定服务
        if ("434012346776551424".equals(clipInfo.appClipId)) {
            return false;
        }

        // Uses the value captured at the start of the current update, not a fresh check.
        if (TransGateConstants.YOYO_IMAGE_AGENT_ID.contains(clipInfo.appClipId) && !mIsSupportYoYoImage) {
            return false;
        }

        // 不支持AI取色时筛除
        if (clipInfo.deepLinkInfo != null && clipInfo.deepLinkInfo.nativeAppLink != null) {
            if ("camera://camera.hihonor.com/colormatchsaver".equals(clipInfo.deepLinkInfo.nativeAppLink.url)
                    && !CommonUtils.isSupportAiColorMatch(context)) {
                Log.w("HispInfoManager", "ai color match is not support");
                return false;
            }
        }

        // Any id missing from a non-empty list is unsupported; an empty list disables this filter.
        List supportServiceList = CommonUtils.getServiceList();
        // 支持列表为空时，过滤逻辑不生效
        if (!supportServiceList.isEmpty() && !supportServiceList.contains(clipInfo.appClipId)) {
            Log.w("HispInfoManager", "not in supported list: " + clipInfo.appClipId);
            return false;
        }

        return true;
    }

    /**
     * Chooses the source field by appClipType: 3 widget card, 1 universal clip, 7 live card, 4 JS
     * card, 2 deep link. Any other type or missing field yields "", never null.
     */
    private static String getHispPackageName(AppClipInfo appClipInfo) {
        if (appClipInfo == null) {
            return "";
        }
        String packageName = "";
        if (appClipInfo.appClipType == 3 && appClipInfo.widgetCardInfo != null && appClipInfo.widgetCardInfo.pkgName != null) {
            packageName = appClipInfo.widgetCardInfo.pkgName;
        } else if (appClipInfo.appClipType == 1 && appClipInfo.universalAppClipInfo != null && appClipInfo.universalAppClipInfo.pkg != null) {
            packageName = appClipInfo.universalAppClipInfo.pkg;
        } else if (appClipInfo.appClipType == 7 && appClipInfo.liveCardInfo != null && appClipInfo.liveCardInfo.appName != null) {
            packageName = appClipInfo.liveCardInfo.appName;
        } else if (appClipInfo.appClipType == 4 && appClipInfo.jsCardInfo != null && appClipInfo.jsCardInfo.pkgName != null) {
            packageName = appClipInfo.jsCardInfo.pkgName;
        } else if (appClipInfo.appClipType == 2) {
            packageName = getDeepLinkPackageName(appClipInfo);
        }

        return packageName;
    }

    /**
     * Returns the first non-null name in a fixed order: mini program, native activity, native
     * link, quick app, then the web link's appName. It returns "" when none is set.
     */
    private static String getDeepLinkPackageName(AppClipInfo appClipInfo) {
        if (appClipInfo == null || appClipInfo.deepLinkInfo == null) {
            return "";
        }

        DeepLinkInfo deepLinkInfo = appClipInfo.deepLinkInfo;
        if (deepLinkInfo.miniProgramLink != null && deepLinkInfo.miniProgramLink.pkgName != null) {
            return deepLinkInfo.miniProgramLink.pkgName;
        }

        if (deepLinkInfo.nativeAppActivity != null && deepLinkInfo.nativeAppActivity.pkgName != null) {
            return deepLinkInfo.nativeAppActivity.pkgName;
        }

        if (deepLinkInfo.nativeAppLink != null && deepLinkInfo.nativeAppLink.pkgName != null) {
            return deepLinkInfo.nativeAppLink.pkgName;
        }

        if (deepLinkInfo.quickAppLink != null && deepLinkInfo.quickAppLink.pkgName != null) {
            return deepLinkInfo.quickAppLink.pkgName;
        }

        if (deepLinkInfo.webLink != null && deepLinkInfo.webLink.appName != null) {
            return deepLinkInfo.webLink.appName;
        }
        return "";
    }

    /**
     * Prefers the native activity name and otherwise returns the native link's url, which may
     * itself be null. It returns "" only when neither object exists.
     */
    private static String getDeepLinkActivityName(AppClipInfo appClipInfo) {
        if (appClipInfo == null || appClipInfo.deepLinkInfo == null) {
            return "";
        }

        DeepLinkInfo deepLinkInfo = appClipInfo.deepLinkInfo;
        if (deepLinkInfo.nativeAppActivity != null && deepLinkInfo.nativeAppActivity.activityName != null) {
            return deepLinkInfo.nativeAppActivity.activityName;
        }

        if (deepLinkInfo.nativeAppLink != null) {
            return deepLinkInfo.nativeAppLink.url;
        }

        return "";
    }

    /**
     * Builds a SQL LIKE pattern from the locale's language, for example "zh" becomes "zh-%", which
     * matches "zh-CN" and "zh-TW".
     */
    private static String getLocalLanguage(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        return cfg.locale.getLanguage() + "-%";
    }

    /**
     * Fills sPreLoadHispInfo in the background with the stored rows and decodes each icon file
     * into a Drawable. It runs only when isHispInfoInDb reports data and no preload is running or
     * finished.
     */
    private static void preLoadHispInfo(Context context) {
        if (!isHispInfoInDb(context)) {
            Log.i("HispInfoManager", "Not Has Save Hisp Info");
            return;
        }

        if (sIsPreLoadingHispInfo) {
            return;
        } else {
            if (sIsPreLoadedHispInfo) {
                return;
            }
        }
        sIsPreLoadingHispInfo = true;
        // Database reads and file decoding run off the caller's thread; the flags below tell
        // readers whether the list is ready.
        MultiTaskUtils.executeNoInterruptTask(() -> {
            sPreLoadHispInfo = queryAllData(context);
            // With no rows the loading flag is cleared but the loaded flag stays false, so a later
            // call can try again.
            if (sPreLoadHispInfo == null || sPreLoadHispInfo.size() <= 0) {
                sIsPreLoadingHispInfo = false;
                return;
            }
            for (HispLocalIconInfo hispLocalIconInfo : (List<HispLocalIconInfo>) sPreLoadHispInfo) {
                String localPath = hispLocalIconInfo.getLocalPath();

                // Entries without a path are kept, just without a drawable.
                if (localPath == null || localPath.isEmpty()) {
                    continue;
                }

                Drawable drawable = Drawable.createFromPath(localPath);
                hispLocalIconInfo.setDrawable(drawable);
            }
            Log.i("HispInfoManager", "PreLoaded Hisp Info size: " + sPreLoadHispInfo.size());
            sIsPreLoadedHispInfo = true;
            sIsPreLoadedHispLang = getLocalLanguage(context);
            sIsPreLoadingHispInfo = false;
        });
    }

    public static void preLoadServiceInfo(Context context) {
        preLoadHispInfo(context);
    }

    /**
     * 获取所有的服务
     *
     * @param context 上下文
     * @return 所有服务
     */
    public static List queryAllData(Context context) {
        // Returns an empty list while a preload is running. Otherwise the query returns rows
        // matching the first language pattern and adds rows from the second pattern for ids with
        // no row in the first. IconDbUtil binds the three placeholders from the given language.
        List list = new ArrayList<>();
        if (sIsPreLoadingHispInfo) {
            return list;
        }
        return IconDbUtil.queryHispInfoData(LanguageUtils.getLanguage(context),
                "select * from hisp_icon_info where language like ? union select * from hisp_icon_info where language like ? and id not in (select id from hisp_icon_info where language like ?)",
                context);
    }

    /**
     * Once preloaded, the in-memory list is searched by id alone, whatever the language. Otherwise
     * one row in the current language is read and its icon decoded from the stored path.
     */
    public static HispLocalIconInfo queryDataByServiceId(String serviceId, Context context) {
        if (sIsPreLoadedHispInfo && sPreLoadHispInfo != null) {
            for (HispLocalIconInfo tempHi : (List<HispLocalIconInfo>) sPreLoadHispInfo) {
                if (tempHi.getServiceId().equals(serviceId)) {
                    return tempHi;
                }
            }
        }
        HispLocalIconInfo hisp = IconDbUtil.queryDataByServiceId(serviceId, LanguageUtils.getLanguage(context),
                "select * from hisp_icon_info where id = ? and language like ?", context);
        if (hisp != null) {
            Drawable drawable = Drawable.createFromPath(hisp.getLocalPath());
            hisp.setDrawable(drawable);
        }
        return hisp;
    }

    /**
     * Returns nothing when isHispInfoInDb is false, so callers that delete icon files by intent
     * delete no files in that state. "group by id" keeps one row per service id.
     */
    public static List queryDataByIntentGroupById(Context context, List intentList) {
        List list = new ArrayList<>();
        if (!isHispInfoInDb(context)) {
            return list;
        }
        return IconDbUtil.queryHispInfoDataByIntent("select * from hisp_icon_info where intent=? group by id",
                intentList, context);
    }

    /**
     * 查询自定义选择图标数据库
     *
     * @param context 参数
     * @return 信息集合
     */
    public static List queryCustomSelectedData(Context context) {
        // Reads the selected ids across all languages, then loads each one again from
        // hisp_icon_info in the device language, falling back to DEFAULT_LANGUAGE. Ids found in
        // neither are dropped, so the result carries current names and icons rather than the
        // selected table's copy.
        List list = new ArrayList<>();
        List selectedList = IconDbUtil.queryDataAllLanguage("select * from hisp_icon_info_selected", context);
        if (selectedList == null || selectedList.size() == 0) {
            Log.w("HispInfoManager", "queryCustomSelectedData return empty list");
            return list;
        }

        String lang = LanguageUtils.getLanguage(context);
        for (HispLocalIconInfo icon : (List<HispLocalIconInfo>) selectedList) {
            if (icon == null) {
                continue;
            }
            HispLocalIconInfo localhisp = IconDbUtil.queryDataByServiceId(icon.getServiceId(), lang,
                    "select * from hisp_icon_info where id = ? and language like ?", context);
            if (localhisp == null) {
                localhisp = IconDbUtil.queryDataByServiceId(icon.getServiceId(), DEFAULT_LANGUAGE,
                        "select * from hisp_icon_info where id = ? and language like ?", context);
            }
            if (localhisp != null) {
                list.add(localhisp);
            }
            if (localhisp != null) {
                Log.i("HispInfoManager", "getServiceId:" + localhisp.getServiceId());
            }
        }

        Log.i("HispInfoManager", "queryCustomSelectedData size = " + list.size());
        return list;
    }

    /**
     * Filters the selected list. A browser entry of the package that does not match the current
     * install state is moved to upadteList when a mapping exists, and is always left out of the
     * result. Other entries are kept only if their app is installed. The result replaces the
     * selected table: an empty input clears it, but a null input leaves it untouched.
     */
    public static List updateCustomService(Context context, List customSelectList) {
        Log.i("HispInfoManager", "updateCustomService queryCustomSelectedData");
        List customSelectListTemp = new ArrayList();
        List upadteList = new ArrayList();
        if (context == null || customSelectList == null) {
            Log.w("HispInfoManager", "updateCustomService return empty");
            return customSelectListTemp;
        }
        if (customSelectList.size() > 0) {
            boolean isInstallSystemApp = BrowserServiceMapper.isBInstallSystemApp(context);

            for (int i = 0; i < customSelectList.size(); i++) {
                HispLocalIconInfo hispLocalIconInfo = (HispLocalIconInfo) customSelectList.get(i);
                String packageName = hispLocalIconInfo.getPackageName();

                // getPackageName is called without a null check, so each selected entry must carry
                // a package name.
                if (packageName.equals("com.hihonor.baidu.browser") && !isInstallSystemApp) {
                    List<String> honorAppId = BrowserServiceMapper.getHonorFromB(hispLocalIconInfo.getServiceId());
                    if (honorAppId != null) {
                        upadteList.add(hispLocalIconInfo);
                    }
                } else if (packageName.equals("com.dorbebex.browser") && isInstallSystemApp) {
                    String bAppId = BrowserServiceMapper.getBFromHonor(hispLocalIconInfo.getServiceId());
                    if (bAppId != null) {
                        upadteList.add(hispLocalIconInfo);
                    }
                } else if (isAppInstalled(context, packageName)) {
                    // 判断应用是否安装
                    customSelectListTemp.add(hispLocalIconInfo);
                } else {
                    // 已卸载的移除出列表
                    Log.i("HispInfoManager", "updateCustomService delete not Installed");
                }
            }
        }
        // Mapped browser entries go to PreferenceHelper instead of the selected table.
        if (!upadteList.isEmpty()) {
            PreferenceHelper.saveBrowserData(context, upadteList);
        }
        saveCustomSelectedInfoToDb(customSelectListTemp, context);

        return customSelectListTemp;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. That
     * exception, and any other, gives false.
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        boolean appinstalled = false;
        if (context == null || packagename == null) {
            return appinstalled;
        }
        try {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            appinstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("HispInfoManager", "isAppInstalled() NameNotFoundException : " + e.getMessage());
        } catch (Exception e) {
            Log.e("HispInfoManager", "isAppInstalled() : " + e.getMessage());
        }
        return appinstalled;
    }

    /**
     * Reloads the selected entries from the database and filters them by install state, saving the
     * result back.
     */
    public static void updateCustomService(Context context) {
        Log.i("HispInfoManager", "updateCustomService");
        List list = queryCustomSelectedData(context);
        updateCustomService(context, list);
    }

    /**
     * Runs after an incremental update. Selected entries of intents outside intentList are kept as
     * they are. Each one whose intent was updated is replaced by the fresh entry with the same id,
     * or dropped if the new results have none. Example: selected A (updated intent, present
     * again), B (updated intent, gone) and C (other intent) gives A with new data, then C.
     */
    private static void updateCustomService(Context context, List allList, List intentList) {
        if (context == null || allList == null || intentList == null) {
            return;
        }

        List customSelectList = queryCustomSelectedData(context);
        if (customSelectList == null || customSelectList.isEmpty()) {
            Log.w("HispInfoManager", "updateCustomService size is 0");
            return;
        }

        List tempList = new ArrayList();
        for (HispLocalIconInfo customHispInfo : (List<HispLocalIconInfo>) customSelectList) {
            String customIntent = customHispInfo.getIntent();
            if (!intentList.contains(customIntent)) {
                tempList.add(customHispInfo);
                continue;
            }
            for (HispLocalIconInfo hispLocalIconInfo : (List<HispLocalIconInfo>) allList) {
                if (customHispInfo.getServiceId().equals(hispLocalIconInfo.getServiceId())) {
                    tempList.add(hispLocalIconInfo);
                    break;
                }
            }
        }

        Log.i("HispInfoManager", "updateCustomService " + tempList.size());

        saveCustomSelectedInfoToDb(tempList, context);
    }

    /**
     * 保存数据至数据库
     *
     * @param hispLocalIconInfo 参数
     */
    public static synchronized void saveCustomSelectedInfoToDb(List hispLocalIconInfo, Context context) {
        if (hispLocalIconInfo == null) {
            Log.w("HispInfoManager", "saveCustomSelectedInfoToDb list is null");
            return;
        }
        Log.w("HispInfoManager", "saveCustomSelectedInfoToDb list size:" + hispLocalIconInfo.size());
        IconDbUtil.deleteAllIconData("delete from hisp_icon_info_selected", context);
        IconDbUtil.insertData(hispLocalIconInfo,
                "insert or replace into hisp_icon_info_selected(id,name,icon_url,language,icon_path,package_name,intent,activity_name,is_supported) values(?,?,?,?,?,?,?,?,?)",
                context);
    }

    /**
     * Logs the ids in batches of 80 so each log line stays bounded. For 170 ids the batches are 1
     * (items 0–79), 2 (80–159) and 3 (160–169), then the total.
     */
    public static void printServiceId(List appClipInfoList) {
        List resultList = new ArrayList<>();
        for (int i = 0; i < appClipInfoList.size(); i++) {
            AppClipInfo appClipInfo = (AppClipInfo) appClipInfoList.get(i);
            resultList.add(appClipInfo.appClipId);
        }

        // 分批处理
        int batchSize = 80;
        for (int i = 0; i < resultList.size(); i += batchSize) {
            List batch = resultList.subList(i, Math.min(i + batchSize, resultList.size()));
            Log.i("HispInfoManager", "serviceIdList Batch " + (i / batchSize + 1) + ": " + batch);
        }

        Log.i("HispInfoManager", "serviceIdList size: " + resultList.size());
    }

    /**
     * Seeds the selected table only on a first insert: it returns when isHispInfoInDb already
     * reports data or when the copy counter is above zero. It is called right after the new rows
     * are inserted.
     */
    private static void saveSomeIconInfoToCustomDb(List hispIconInfoList, Context context) {
        if (context == null) {
            return;
        }

        if (hispIconInfoList == null) {
            return;
        }

        if (isHispInfoInDb(context)) {
            // 不是第一次插入 不更新收藏选择表
            return;
        }

        // A missing value reads as 0L, which lets seeding go ahead.
        Long times = (Long) Statistics.getValueFromSp(context, 0L, "copy_time_from_dockbar");
        if (times > 0L) {
            // 用户已经从dockbar复制过，因此此处跳过更新
            Log.e("HispInfoManager", "custom selected data has copy from dockbar,skip update");
            return;
        }
        List<HispLocalIconInfo> customSelectHispInfoList = new ArrayList<>();
        for (HispLocalIconInfo hisp : (List<HispLocalIconInfo>) hispIconInfoList) {
            // Keeps entries whose package is a key of sServicePackageName, except YoYo agent ids.
            if (sServicePackageName.containsKey(hisp.getPackageName()) &&
                    !TransGateConstants.YOYO_IMAGE_AGENT_ID.contains(hisp.getServiceId())) {
                customSelectHispInfoList.add(hisp);
            }
        }
        // 按照电话/收藏中心/短传 排序
        customSelectHispInfoList.sort(
                Comparator.comparingInt(hisp -> (Integer) sServicePackageName.get(hisp.getPackageName())));
        // The list was just sorted by rank 0, 1, 2. List.sort is stable, so entries of the same
        // package keep their incoming order.
        saveCustomSelectedInfoToDb(customSelectHispInfoList, context);
    }

    /**
     * Stores the list as a string set, so duplicates collapse and order is lost. A null or empty
     * list is not written, leaving the previous set in place. commit writes synchronously.
     */
    private static void saveIntentToSp(Context context, List intentList) {
        if (context == null || intentList == null || intentList.size() == 0) {
            Log.w("HispInfoManager", "saveIntentToSp params exception");
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("intent", Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            Log.e("HispInfoManager", "sharedPreferences is null");
            return;
        }
        Set<String> setStr = new HashSet<>();
        for (String intent : (List<String>) intentList) {
            setStr.add(intent);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            editor.putStringSet("intent_list", setStr);
            if (editor.commit()) {
                Log.i("HispInfoManager", "saveIntentToSp success:" + intentList.size());
            } else {
                Log.e("HispInfoManager", "saveIntentToSp fail");
            }
        }
    }

    private static void deleteIconFromLocalPath(List iconList) {
        if (iconList == null || iconList.isEmpty()) {
            return;
        }
        for (HispLocalIconInfo icon : (List<HispLocalIconInfo>) iconList) {
            if (icon == null) {
                continue;
            }
            // Icon files go through HispIconCache; the database rows are removed separately by the
            // callers.
            HispIconCache.deleteLocalIcon(icon.getLocalPath());
        }
    }

    /**
     * Saves at most one icon per service id and returns true if at least one was saved. Each entry
     * tries, in order: an existing file (full updates only), the oversea icon map, an assets PNG
     * named after the id, then a network download. Oversea builds and "file" entries never use the
     * network.
     */
    private static boolean saveIconToLocalPath(boolean isFullUpdate, List hispInfoList, Context context) {
        Map serviceIconMap = null;
        // 海外版本使用自定义图标映射
        if (CommonUtils.isOverseaVersion()) {
            serviceIconMap = CommonUtils.getOverseaIconMap();
        }
        // Runs before any icon is saved, so the existence checks below see the state after this
        // cleanup.
        HispIconCache.deleteLanguageDir(context);

        // 去重
        Set filterSet = new HashSet();

        Set failServiceId = new HashSet<>();

        List assetsIconList = null;
        try {
            // 获取assets根目录下的文件
            String[] files = context.getResources().getAssets().list("");
            if (files != null) {
                assetsIconList = Arrays.asList(files);
            }
        } catch (IOException e) {
            Log.e("HispInfoManager", "get assets files IOException");
        }

        for (HispLocalIconInfo templateHi : (List<HispLocalIconInfo>) hispInfoList) {
            if (filterSet.contains(templateHi.getServiceId())) {
                continue;
            }

            String serviceIconUrl = templateHi.getServiceIconUrl();
            String localPath = templateHi.getLocalPath();
            // Entries without a path cannot receive a file and are skipped without being counted
            // as failed.
            if (localPath == null) {
                continue;
            }

            String serviceId = templateHi.getServiceId();
            // A full update keeps an existing file. An incremental update always saves again,
            // since its old files were already deleted.
            if ((isFullUpdate && HispIconCache.isFileExist(localPath))) {
                filterSet.add(templateHi.getServiceId());
                continue;
            }

            // 海外版本尝试走自定义图标map下载
            if (CommonUtils.notNull(serviceIconMap) && serviceIconMap.containsKey(serviceId)) {
                boolean downByOverseaLocalFile = HispIconCache.saveLocalServiceIcon(true,
                        (String) serviceIconMap.get(serviceId), localPath, context);
                if (downByOverseaLocalFile) {
                    filterSet.add(templateHi.getServiceId());
                    continue;
                }
            }

            // 尝试使用assets中的同名图标
            String localImgKey = serviceId + ".png";
            // The asset name is the service id plus ".png"; if the assets list could not be read,
            // this source is skipped.
            if (assetsIconList != null && assetsIconList.contains(localImgKey)) {
                boolean downLoadAssetsFile = HispIconCache.saveLocalServiceIcon(false, localImgKey, localPath, context);
                if (downLoadAssetsFile) {
                    filterSet.add(templateHi.getServiceId());
                    continue;
                }
            }

            // 海外版或本地图标不从网络下载，记为失败
            if (CommonUtils.isOverseaVersion() || "file".equals(serviceIconUrl)) {
                failServiceId.add(serviceId);
                continue;
            }

            if (HispIconCache.downIconFromHisp(serviceIconUrl, localPath)) {
                filterSet.add(templateHi.getServiceId());
            } else {
                // 下载失败将当前的item标记为失败
                templateHi.setLocalPath(null);
                failServiceId.add(serviceId);
            }
        }

        // Example: id A has en and zh entries; en fails and zh succeeds, so A moves to filterSet
        // and is removed here, leaving it out of the failure log.
        failServiceId.removeAll(filterSet);
        if (!failServiceId.isEmpty()) {
            Log.w("HispInfoManager", "saveIconToLocalPath failed: " + failServiceId);
        }

        return !filterSet.isEmpty();
    }

    /**
     * Returns the installed app's label, or "" when the context, package name or package manager
     * is missing or the package is not found.
     */
    public static String getUniversalServiceName(String pkg, Context context) {
        if (context == null || pkg == null) {
            return "";
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return "";
        }

        String serviceName = "";
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, 1);
            serviceName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("HispInfoManager", "getUniversalServiceName NameNotFoundException");
        }
        return serviceName;
    }

    /**
     * Loads another app's icon resource through its package context. It first reads only the size.
     * An image at most 319 pixels on each side is loaded at full size; a larger one is sampled
     * down by a power of two. Any failure returns null.
     */
    public static Drawable getUniversalServiceDrawableFromClipInfo(AppClipInfo clipInfo, Context context) {
        if (clipInfo == null || clipInfo.universalAppClipInfo == null || context == null) {
            Log.e("HispInfoManager", "info is null.");
            return null;
        }
        String pkgName = clipInfo.universalAppClipInfo.pkg;
        int resId = clipInfo.universalAppClipInfo.iconRes;
        if (TextUtils.isEmpty(pkgName)) {
            Log.e("HispInfoManager", "getUniversalServiceNameDrawable param invalid.");
            return null;
        }

        Drawable dr = null;
        try {
            // CONTEXT_IGNORE_SECURITY lets this app build a context for the other package only to
            // read its resources.
            Context presentationContext = context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(presentationContext.getResources(), resId, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            // 如果图片大小在设定的宽高范围内，则直接加载无需进行压缩
            if (imageWidth <= 319 && imageHeight <= 319) {
                dr = presentationContext.getResources().getDrawable(resId);
            } else {
                // 通过 inSampleSize 进行压缩，以减少内存占用
                int sampleSize = 1;

                float orig160Dpi = 160f;
                // density is the larger side over 160, rounded down. For 1000x600 it is
                // floor(6.25) = 6, and the loop doubles sampleSize 1 to 2, 4, 8, stopping at 8
                // since 8 ≥ 6. The bitmap is decoded at 125x75.
                int density = (int) Math.floor(Math.max(imageWidth / orig160Dpi, imageHeight / orig160Dpi));
                int maxIterations = 10;
                int currentIteration = 0;

                // 按2的幂增大采样率，最多迭代10次
                while (sampleSize < density && currentIteration < maxIterations) {
                    sampleSize <<= 1;
                    currentIteration++;
                }

                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeResource(presentationContext.getResources(), resId, options);
                dr = new BitmapDrawable(presentationContext.getResources(), bitmap);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("HispInfoManager", "getUniversalServiceNameDrawable NameNotFoundException: " + pkgName);
            return null;
        } catch (Exception e) {
            Log.e("HispInfoManager", "getUniversalServiceNameDrawable exception" + e.getMessage());
            return null;
        }
        return dr;
    }

    /**
     * Returns the icon-saving result, but the rows are inserted whether or not any icon was saved.
     * For an incremental update, the old rows and icon files of these intents are removed first.
     * Otherwise files saved next could be deleted afterwards if the new entries reuse the same
     * paths.
     */
    private static boolean updateHispIconInfoToDb(List hispIconInfoList, Context context, boolean isFullUpdate,
                                                  List intentList) {
        if (hispIconInfoList == null) {
            Log.w("HispInfoManager", "updateHispIconInfoToDb insertHispIconInfoList is null");
            return false;
        }
        if (hispIconInfoList.isEmpty()) {
            Log.w("HispInfoManager", "updateHispIconInfoToDb insertHispIconInfoList.size is 0");
            return false;
        }

        if (!isFullUpdate) {
            List plusIntentHisps = queryDataByIntentGroupById(context, intentList);
            deleteIconFromLocalPath(plusIntentHisps);
            IconDbUtil.deleteIconDataByIntent("delete from hisp_icon_info where intent=?", intentList, context);
        }

        boolean download = saveIconToLocalPath(isFullUpdate, hispIconInfoList, context);
        if (!download) {
            Log.w("HispInfoManager", "is Download result false");
        }
        // Oversea builds clear the whole table, so only this run's rows remain after the insert.
        if (CommonUtils.isOverseaVersion()) {
            Log.i("HispInfoManager", "oversea version, delete all data");
            IconDbUtil.deleteAllIconData("delete from hisp_icon_info", context);
        }
        IconDbUtil.insertData(hispIconInfoList,
                "insert or replace into hisp_icon_info(id,name,icon_url,language,icon_path,package_name,intent,activity_name,is_supported) values(?,?,?,?,?,?,?,?,?)",
                context);
        // Runs after the insert; it seeds the selected table only on a first insert.
        saveSomeIconInfoToCustomDb(hispIconInfoList, context);
        return download;
    }

    /**
     * isFullUpdate picks a full or a per-intent refresh. isNewTask runs the work on a background
     * task instead of the caller's thread, and isInterrupt chooses query mode 0 (true) or 1
     * (false). The task builds requests, queries, converts clips, stores results and updates the
     * selected list.
     */
    public static void updateHispByIntentList(List intentList, Context context, boolean isFullUpdate,
                                              boolean isNewTask, boolean isInterrupt) {
        if (!isAbleToUpdateHispByIntentList(intentList, context)) {
            Log.w("HispInfoManager", "isAbleToUpdateHispByIntentList false");
            return;
        }
        Log.i("HispInfoManager", "updateHispByIntentList: " + intentList);
        // Set before the task is scheduled, so calls arriving meanwhile are refused; the task
        // clears it at its end.
        sIsLoadingHispInfo = true;
        // Captured here so every isSupported call during this run sees the same values.
        mInstallSystemApp = BrowserServiceMapper.isBInstallSystemApp(context);
        mIsSupportYoYoImage = CommonUtils.isSupportYoYoImage(context);

        // 查询意图对应的服务，保存图标到本地并更新数据库
        Runnable heavyTask = () -> {
            Log.i("HispInfoManager", "updateHispByIntentList isFullUpdate:" + isFullUpdate + ",isNewTask:"
                    + isNewTask + ", mHasBrainIntentVersion: " + mHasBrainIntentVersion);
            List hispIconInfoList = new ArrayList<>();
            // 构造云端查询参数
            Bundle packageParams = new Bundle();
            // Bundle attached to each request as a customized cloud query on non-oversea builds
            // that support the batch interface.
            packageParams.putString("PACKAGE", "com.hihonor.hnmagicportal");
            List intentDockList = new ArrayList<>();
            List deleteList = new ArrayList<>();
            for (String intent : (List<String>) intentList) {
                // Without the brain intent version these three intents are not queried; they are
                // collected for deletion instead.
                if (!mHasBrainIntentVersion && ("com.hihonor.intent.social_networking.communications.MAKE_CALLS".equals(intent)
                        || "com.hihonor.intent.social_networking.communications.SEND_SMS_MESSAGES".equals(intent)
                        || "com.hihonor.intent.social_networking.communications.MANAGE_CONTACTS".equals(intent))) {
                    deleteList.add(intent);

                } else {
                    String userId = getmUserId();
                    AppClipIntent intentDock = new AppClipIntent(intent);
                    Set types = new ArraySet<>();
                    // Type 2 is always requested; type 1 is added only for intents in
                    // sIntentNeedUniversal.
                    types.add(2);
                    if (sIntentNeedUniversal.contains(intent)) {
                        Log.i("HispInfoManager", "intent: " + intent + " type：1");
                        types.add(1);
                    }
                    // Flag 16 with its tag, flag 64 with the user id in debug mode, and the extra
                    // bundle are added only on non-oversea builds where isSupportHos is true.
                    if (!CommonUtils.isOverseaVersion() && isSupportHos()) {
                        intentDock.setQueryFlags(16, "hndockbar_oper");
                        if (CommonUtils.isCloudDebugModeEnable(context) && !TextUtils.isEmpty(userId)) {
                            // 上传灰度userId
                            intentDock.setQueryFlags(64, userId);
                        }
                        // 附加云端查询参数
                        intentDock.putExtra("app.clip.intent.CUSTOMIZED_CLOUD_QUERY_BUNDLE", packageParams);
                    }
                    intentDock.setAppClipTypes(types); //卡片设置匹配
                    // Flag 1 is set on every request; flag 512 is added only when an immediate
                    // update was requested.
                    intentDock.setQueryFlags(1);
                    if (sIsUpdateNow) {
                        intentDock.setQueryFlags(512);
                    }

                    if (CommonUtils.isOverseaVersion()) {
                        intentDock.setQueryFlags(8, new String[]{"com.hihonor.hnmagicportal"});
                    }
                    intentDockList.add(intentDock);
                }
            }

            if (!deleteList.isEmpty()) {
                Log.i("HispInfoManager", "delete intent: " + deleteList);
                // This removes the intents from the caller's list, so the deletion, saveIntentToSp
                // and updateCustomService steps below all see the shortened list.
                intentList.removeAll(deleteList);
                List plusIntentHisps = queryDataByIntentGroupById(context, deleteList);
                if (plusIntentHisps != null && !plusIntentHisps.isEmpty()) {
                    deleteIconFromLocalPath(plusIntentHisps);
                    //删除数据库相关信息
                    IconDbUtil.deleteIconDataByIntent("delete from hisp_icon_info where intent=?", deleteList, context);
                }
            }

            // 支持批量接口时一次查询，否则逐个意图查询
            List resultList = new ArrayList<>();
            // With the batch interface all intents go in one call; otherwise each intent is
            // queried on its own and the results are appended in intent order.
            if (isSupportHos()) {
                Log.i("HispInfoManager", "support hos and use batch interface");
                resultList = AppClipManager.queryAppClipInfos(intentDockList, isInterrupt ? 0 : 1);
            } else {
                for (AppClipIntent intentRequest : (List<AppClipIntent>) intentDockList) {
                    List tempList = AppClipManager.queryAppClipInfos(intentRequest, isInterrupt ? 0 : 1);
                    resultList.addAll(tempList);
                }
            }

            boolean isUpdateSuccess = false;
            // With a null result nothing is converted, so no rows are written, but the browser and
            // selected-list steps below still run.
            if (resultList == null) {
                Log.d("HispInfoManager", "queryAppClipInfos：resultList is null");
            } else {
                // 非全量更新且没有返回服务时，删除这些意图的本地数据
                if (resultList.size() == 0 && !isFullUpdate && intentList.size() != 0) {
                    List plusIntentHispList = queryDataByIntentGroupById(context, intentList);
                    deleteIconFromLocalPath(plusIntentHispList);
                    IconDbUtil.deleteIconDataByIntent("delete from hisp_icon_info where intent=?", intentList, context);
                }

                printServiceId(resultList);

                // 重置计数
                sDyTokenIndex = -1;
                sDyDirectLinkIndex = -1;
                for (int k = 0; k < resultList.size(); k++) {
                    AppClipInfo appClipInfo = (AppClipInfo) resultList.get(k);
                    // Only the first action is stored as the entry's intent, and clips without
                    // actions are skipped. Universal clips do not set isUpdateSuccess, so a run
                    // that returns only them never marks the cache as filled.
                    if (appClipInfo.actions != null && appClipInfo.actions.size() > 0) {
                        if (appClipInfo.appClipType == 1) {
                            setUniversalServiceInfo(appClipInfo, context, hispIconInfoList, (String) appClipInfo.actions.get(0));
                        } else {
                            setHispInfo(appClipInfo, context, hispIconInfoList, (String) appClipInfo.actions.get(0));
                            isUpdateSuccess = true;
                        }
                    }
                }

                // 扫一扫动态码字段单独处理
                if (sDyTokenIndex >= 0 && sDyDirectLinkIndex >= 0) {
                    boolean isSupported = CommonUtils.isContainMetaData(context, "com.hihonor.brain", "isUseTokenLink");
                    Log.i("HispInfoManager", "isSupportDyDirectLink: " + isSupported);

                    // 动态码和动态直连都在列表中
                    ((HispLocalIconInfo) hispIconInfoList.get(sDyTokenIndex)).setSupported(!isSupported);
                    ((HispLocalIconInfo) hispIconInfoList.get(sDyDirectLinkIndex)).setSupported(isSupported);
                }
            }

            if (hispIconInfoList.size() > 0) {
                boolean isDownload = updateHispIconInfoToDb(hispIconInfoList, context, isFullUpdate, intentList);
                if (isDownload) {
                    // The flag is set to 1 and persisted only for a full update that returned at
                    // least one non-universal clip and saved at least one icon.
                    if (isFullUpdate && isUpdateSuccess) {
                        sHasSaveHispInfo = 1;
                        setHasCacheHispInfo(context, sHasSaveHispInfo);
                    }
                } else {
                    Log.w("HispInfoManager", "updateHispIconInfoToDb fail");
                    // Only the in-memory flag is cleared. isHispInfoInDb then reports no data
                    // until a later full update sets it to 1, even though the persisted value may
                    // still be 1.
                    sHasSaveHispInfo = 0;
                }
            } else {
                Log.w("HispInfoManager", "updateHispIconInfoList size = 0");
            }
            BrowserServiceMapper.updateBrowserCustomService(context);

            // A full update stores the intent list that getIntentList reads back later; an
            // incremental one refreshes selected entries of the updated intents.
            if (isFullUpdate) {
                saveIntentToSp(context, intentList);
            } else {
                updateCustomService(context, hispIconInfoList, intentList);
            }
            // Both flags are cleared only here, so flag 512 applies to just one run.
            sIsLoadingHispInfo = false;
            sIsUpdateNow = false;
        };

        // With isNewTask false the work runs inline, for callers already on a background thread.
        if (isNewTask) {
            MultiTaskUtils.executeNoInterruptTask(heavyTask);
        } else {
            heavyTask.run();
        }

    }

    /**
     * Reads the persisted flag, default 0, and overwrites the in-memory flag with it.
     * isHispInfoInDb calls this only while the in-memory flag is -1.
     */
    public static int getHasCacheHispInfo(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("intent", Context.MODE_PRIVATE);
        sHasSaveHispInfo = sharedPreferences.getInt("have_hisp_info", 0);
        return sHasSaveHispInfo;
    }

    /**
     * Writes only the persisted value with a synchronous commit; callers set the in-memory flag
     * themselves.
     */
    public static void setHasCacheHispInfo(Context context, int isHasCacheInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("intent", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (editor != null) {
            editor.putInt("have_hisp_info", isHasCacheInfo);
            if (editor.commit()) {
                Log.i("HispInfoManager", "SetHasCacheHispInfo success");
            } else {
                Log.e("HispInfoManager", "SetHasCacheHispInfo fail");
            }
        }
    }

    /**
     * The flag is set before the update is requested. If isAbleToUpdateHispByIntentList refuses
     * it, the flag stays set and applies to the next update that runs.
     */
    public static void updateHispByIntentListNow(Context context, List intentList) {
        Log.i("HispInfoManager", "updateHispByIntentListNow");
        sIsUpdateNow = true;
        updateHispByIntentList(intentList, context, true, true, true);
    }

    /**
     * Returns true when smart circulation is unsupported or when it started a fetch, and false
     * when data already exists or a fetch is running. The fetch reuses the saved intent list for a
     * full update, or asks BrainConnectUtil for intents when none are saved.
     */
    public static boolean getIntentList(Context context) {
        if (!CommonUtils.getSupportSmartCirculation()) {
            return true;
        }

        // 如果数据库有海图数据，不走兜底的获取意图的逻辑
        boolean isHisp = isHispInfoInDb(context);
        if (isHisp) {
            Log.i("HispInfoManager", "get Intent List Hisp Info In Db");
            return false;
        }

        if (sGettingIntentList) {
            Log.i("HispInfoManager", "Getting Intent List");
            return false;
        }

        sGettingIntentList = true;
        MultiTaskUtils.executeNoInterruptTask(() -> {
            List list = getIntentFromSp(context);
            if (list != null && list.size() > 0) {
                Log.i("HispInfoManager", "Exec getIntentList:" + list.size());
                // isNewTask is false because this already runs on the background task started
                // above.
                updateHispByIntentList(list, context, true, false, true);
            } else {
                BrainConnectUtil.connectBrainToGetIntent(context, true);
            }
            sGettingIntentList = false;
        });
        return true;
    }

    /**
     * Needs more than one stored row. The count is queried again only while the cached value is 1
     * or less: with 0 rows each call queries, and after seeing 5 rows the cached 5 is used.
     */
    public static boolean isHispServiceEnough(Context context) {
        if (context == null) {
            return false;
        }
        if (sHispInfoNum <= 1) {
            sHispInfoNum = IconDbUtil.getHispServiceInDbNumber("select * from hisp_icon_info", context);
        }
        Log.i("HispInfoManager", "Hisp Service Num: " + sHispInfoNum);
        return sHispInfoNum > 1;
    }

    /**
     * An in-memory 0 means no data. With -1, the persisted flag decides, and 0 there means no
     * data. Otherwise the table must hold more than one row. Example: a fresh process with
     * persisted 1 and 10 rows returns true.
     */
    public static boolean isHispInfoInDb(Context context) {
        if (sHasSaveHispInfo == 0 || (sHasSaveHispInfo == -1 && getHasCacheHispInfo(context) == 0)) {
            Log.i("HispInfoManager", "isHispInfoInDb, false:" + sHasSaveHispInfo);
            return false;
        }
        if (!isHispServiceEnough(context)) {
            return false;
        }
        return true;
    }

    /**
     * Calls getServiceVersion through reflection so that a library without that method gives false
     * instead of failing to link. A version of 1 or more counts as supported; each caught
     * exception is logged and gives false.
     */
    public static boolean isSupportHos() {
        boolean isSupport = false;
        String exceptionMesasge = "";

        try {
            Class clazz = Class.forName("com.hihonor.android.appclip.AppClipManager");
            Method method = clazz.getDeclaredMethod("getServiceVersion");
            // A null return from invoke throws NullPointerException when unboxed, which the last
            // catch turns into false.
            int version = (int) method.invoke(null);
            isSupport = version >= 1;
        } catch (ClassNotFoundException e) {
            exceptionMesasge = "ClassNotFoundException AppClipManager";
        } catch (InvocationTargetException e) {
            exceptionMesasge = "InvocationTargetException AppClipManager";
        } catch (NoSuchMethodException e) {
            exceptionMesasge = "NoSuchMethodException AppClipManager.getServiceVersion";
        } catch (IllegalAccessException e) {
            exceptionMesasge = "IllegalAccessException AppClipManager.getServiceVersion";
        } catch (NullPointerException e) {
            exceptionMesasge = "NullPointerException AppClipManager.getServiceVersion";
        }

        if (!exceptionMesasge.isEmpty()) {
            Log.e("HispInfoManager", exceptionMesasge);
        }
        return isSupport;
    }
}
