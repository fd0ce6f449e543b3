/*
 * Turns shared clipboard data into a content description and the list of dock services offered for
 * it. parseClipDataInfo has to run first: it fills mContent, mContentType, mShareType, mType,
 * mUriList and the JSON in mContentInfo, and the item builders read all of these.
 * createDockItemInfos starts from app clip infos checked against the local icon cache.
 * resortDockItemInfoList then puts user-selected services first, and getDisplayedService filters
 * and caps the list. createDefaultItemInfos instead works from resolved activities matched against
 * cached local entries. Both builders store their results through the logic center's brain connect
 * util, and any failure that makes sharing impossible calls setIsAbleToOpenDoor(false) on
 * TransGateStateManager.
 */
package com.hihonor.hntransgate.serviceload;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.hihonor.android.appclip.AppClipInfo;
import com.hihonor.android.appclip.AppClipIntent;
import com.hihonor.android.appclip.AppClipManager;
import com.hihonor.android.appclip.extraInfo.HISPBaseInfo;
import com.hihonor.android.appclip.extraInfo.components.ParameterInfo;
import com.hihonor.android.appclip.extraInfo.deeplink.DeepLinkInfo;
import com.hihonor.android.appclip.extraInfo.deeplink.NativeAppActivity;
import com.hihonor.android.appclip.extraInfo.deeplink.NativeAppLink;
import com.hihonor.android.provider.SettingsEx;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;
import com.hihonor.hntransgate.ui.interaction.AbstractLogicCenter;
import com.hihonor.hntransgate.ui.view.dock.DockItemInfo;
import com.hihonor.hntransgate.utils.CommonUtils;
import com.hihonor.hntransgate.utils.FastGifConverter;
import com.hihonor.hntransgate.utils.Log;
import com.hihonor.hntransgate.utils.TransGateConstants;
import com.hihonor.hntransgate.utils.TransGateStateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Keeps parse results and selection bookkeeping in instance fields between calls, so one instance
 * holds the state for a single share; calling the builders on one instance from several threads at
 * once would mix those fields.
 */
public class DockInfoProcessUtil {
    /**
     * Service ids that stay in a dock list when the first clip item resolves to the GIF mime type;
     * createGifDockItems drops every other item and flags these for GIF drag.
     */
    public static final Set GIF_DRAG_APP_LIST = new HashSet(Arrays
            .asList("101115891831275520", "101114155372642304", "101111127622025216", "101031071591694336",
                    "155335971674521600", "155331788711919616", "246000241566810112", "237321902018789376",
                    "80316A39-70B7-7CA5-493E-286A73790195", "402827255241244672"));

    private static final String TAG = "DockInfoProcessUtil";

    /**
     * Intent actions that count as local share targets. setActivityList only indexes cached
     * entries whose intent is listed here, and createDefaultItemInfos only builds plain share
     * items for selected entries with one of these actions or with an id that is a
     * SHARE_SERVICE_REPLACE value.
     */
    private static final Set INTENT_LIST = new HashSet(Arrays
            .asList("com.hihonor.intent.social_networking.social.SHARE", "com.hihonor.intent.utilities.note.TAKE",
                    "com.hihonor.intent.utilities.email.SEND", "com.hihonor.intent.utilities.favorites.ADD",
                    "com.hihonor.intent.e-commerce_shopping.e-commerce.RECOG_SHOPPING",
                    "com.hihonor.intent.utilities.office_software.PRINT",
                    "com.hihonor.intent.utilities.schedule.CREATE"));

    /**
     * Each value is a three-element list read by index: 0 is the ParameterInfo name, 1 is the
     * cpCode set on the base info or dock item, and 2 is the content type the service accepts,
     * compared with mContentType. For example, an entry whose third element is "string" is only
     * built by createSupportedService when the shared content is text.
     */
    public static final Map SUPPORT_SERVICE_INFO = Map.ofEntries(
            Map.entry("152045204814168064", Arrays.asList("token", "baidu_pan", "string")),
            Map.entry("134647406766587904", Arrays.asList("token", "alipay", "string")),
            Map.entry("134645158271516672", Arrays.asList("token", "taobao", "string")),
            Map.entry("149631417242877952", Arrays.asList("token", "taobao", "string")),
            Map.entry("134646028472156160", Arrays.asList("token", "douyin", "string")),
            Map.entry("124524892442853376", Arrays.asList("token", "youku", "string")),
            Map.entry("157507548994338816", Arrays.asList("token", "meituan", "string")),
            Map.entry("157506742421291008", Arrays.asList("token", "eleme", "string")),
            Map.entry("157511633617289216", Arrays.asList("token", "meituan_waimai", "string")),
            Map.entry("165896372078247936", Arrays.asList("token", "dianping", "string")),
            Map.entry("134648511722422272", Arrays.asList("content", null, "image/*")));

    /**
     * Maps a service id to a replacement id. In the second pass of createDefaultItemInfos the
     * cached entry for the key is swapped for the replacement's entry when the replacement's type
     * in SHARE_SERVICE_TYPE fits the caller's mime type.
     */
    private static final Map SHARE_SERVICE_REPLACE = Map.ofEntries(
            Map.entry("376380439977263104", "376373480188280832"),
            Map.entry("383049529659752448", "383048948341800960"));
    /**
     * Content type per share service id, tested with String.contains against the mime type passed
     * to createDefaultItemInfos, so the stored value must contain the whole caller value for a
     * match.
     */
    private static final Map SHARE_SERVICE_TYPE = Map.ofEntries(Map.entry("376380439977263104", "image/*"),
            Map.entry("376373480188280832", "text/*"), Map.entry("383049529659752448", "image/*"),
            Map.entry("383048948341800960", "text/*"));
    /**
     * Extension sets are lower-case and compared exactly, so an upper-case extension such as "JPG"
     * misses here and falls back to the content resolver.
     */
    private static final Set IMAGE_TYPE_LIST = new HashSet(Arrays
            .asList("bmp", "gif", "ico", "jpeg", "jpg", "png", "ps", "svg", "tif", "tiff"));
    private static final Set VIDEO_TYPE_LIST = new HashSet(Arrays
            .asList("mpg4", "3gp", "asf", "avi", "cd", "m4u", "m4v", "midi", "mkv", "mov", "mp4", "mpe", "mpeg", "mpg",
                    "rm", "avs", "f4v", "swf", "rmvb", "mts", "m2t", "webm", "ogg"));
    private static final Set AUDIO_TYPE_LIST = new HashSet(Arrays
            .asList("m3u", "m4a", "m4p", "mp2", "mp3", "mpg", "ogg", "rmvb", "wav", "wma", "wmv", "aac", "mp4", "ape",
                    "flac", "amr", "mid"));
    private static final Set APPLICATION_TYPE_LIST = new HashSet(Arrays
            .asList("doc", "docx", "ppt", "xls", "xlsx", "pptx", "xlsm", "mdb", "wps", "txt", "pdf", "xml", "rar", "zip",
                    "7z", "tar", "gtar", " z", "rtf", "gz", "iso", "js", "mpc", "msg", "pps", "apk", "bin", "java", "conf",
                    "htm", "c", "class", "cpp", "py", "jar", "h", "rc", "sh", "prop", "log", "html", "exe", "dll", "sys",
                    "inf", "tmp"));
    private static final List TYPE_SET_LIST = new ArrayList(
            Arrays.asList(IMAGE_TYPE_LIST, VIDEO_TYPE_LIST, APPLICATION_TYPE_LIST, AUDIO_TYPE_LIST));
    private String mContent;
    private String mContentInfo;
    private volatile String mContentType;
    private String mText;
    /**
     * Prefixed mime from the clip description, such as "content/image/png" or "string/text/plain".
     * The print assistant item receives this value in place of mContentType.
     */
    private String mType;
    /**
     * Either "android.intent.action.SEND" (single item) or "android.intent.action.SEND_MULTIPLE"
     * (more than one valid URI); createSupportedService requires the single-item action.
     */
    private String mShareType;
    /**
     * Number of user-selected entries read by the last resortDockItemInfoList call that found any.
     */
    private int mSelectServiceNumber;
    /**
     * Universal-service connections keyed by universal app clip uuid, rebuilt on each
     * createDockItemInfos call that finds cached info.
     */
    private Map mTransGateConnectMap;
    private AbstractLogicCenter mTransGateLogicCenter;
    /**
     * Service ids of the user's selected services in selection order. resortDockItemInfoList fills
     * it, and getDisplayedService reads it to keep an unavailable service only when the user
     * selected it.
     */
    private List mSelectDockItemList = new ArrayList();
    /**
     * "package#activity" keys of cached local entries with an INTENT_LIST action, paired with
     * mLocalInfoMapList, which maps the same keys to their entries.
     */
    private List mLocalActivityList = new ArrayList();
    /**
     * "package#activity" keys of the resolve infos passed to setActivityList.
     */
    private List mResolveActivityList = new ArrayList();
    private Map mLocalInfoMapList = new HashMap();
    /**
     * URIs kept from the last parse, in clip order, skipping items whose type could not be found.
     */
    private ArrayList mUriList = new ArrayList();
    private List mPingServiceId = new ArrayList();
    private List mExtraAddedService = new ArrayList();
    /**
     * Every content type seen in the last parse. It is replaced with a fresh list at the start of
     * parseClipDataInfo, so it is null until that method has run once.
     */
    private List mTotalContentType;
    // 传递URI
    public Uri sContentUri;

    public DockInfoProcessUtil(AbstractLogicCenter transGateLogicCenter) {
        this.mTransGateLogicCenter = transGateLogicCenter;
    }

    /**
     * Adds the default collect center item to the default dock items only when
     * getDefaultCollectCenterService can build one; it returns null when the collect center
     * package is not installed or the context is null.
     */
    private void addDefaultCollectService(Context context) {
        DockItemInfo collectCenterDockItem = getDefaultCollectCenterService(context);
        if (collectCenterDockItem == null) {
            return;
        }
        this.mTransGateLogicCenter.getBrainConnectUtil().addDefaultDockItem(collectCenterDockItem);
    }

    private DockItemInfo createNewYearService(Context context) {
        return null;
    }

    private DockItemInfo createSupportedService(Context context, HispLocalIconInfo hispLocalInfo) {
        if (hispLocalInfo == null) {
            Log.w(TAG, "hispLocalInfo is null when get create supported service");
            return null;
        }
        String serviceId = hispLocalInfo.getServiceId();
        String action = hispLocalInfo.getIntent();
        String packageName = hispLocalInfo.getPackageName();
        String activityName = hispLocalInfo.getActivityName();
        String serviceTitle = hispLocalInfo.getServiceName();
        String localPath = hispLocalInfo.getLocalPath();
        // Drawable.createFromPath returns null for a missing or unreadable file, and a null icon
        // makes the check below reject the entry.
        Drawable icon = localPath != null ? Drawable.createFromPath(localPath) : null;
        if (serviceId == null || SUPPORT_SERVICE_INFO.get(serviceId) == null || !((List) SUPPORT_SERVICE_INFO.get(
                serviceId)).get(2).equals(this.mContentType) || !"android.intent.action.SEND".equals(
                this.mShareType) || action == null || packageName == null || activityName == null || icon == null
                || serviceTitle == null) {
            Log.w(TAG, "hispLocalInfo is error when get create supported service");
            return null;
        }
        ParameterInfo parameterInfo = new ParameterInfo();
        parameterInfo.multiValue = false;
        parameterInfo.name = (String) ((List) SUPPORT_SERVICE_INFO.get(serviceId)).get(0);
        parameterInfo.type = "string";
        String contentValue = this.mContent;
        // Strings shorter than two characters are left as they are so that substring cannot fail
        // on them.
        if (this.mContentType != null && "image/*".equals(this.mContentType)) {
            if (contentValue != null && contentValue.length() >= 2) {
                contentValue = contentValue.substring(1, contentValue.length() - 1);
            }
        }
        parameterInfo.value = contentValue;
        List parameterList = Arrays.asList(parameterInfo);
        NativeAppActivity nativeAppActivity = new NativeAppActivity();
        nativeAppActivity.pkgName = packageName;
        nativeAppActivity.parameterList = parameterList;
        nativeAppActivity.activityName = activityName;
        nativeAppActivity.minVersion = 0L;
        nativeAppActivity.appName = serviceTitle;
        AppClipInfo appClipInfo = new AppClipInfo();
        HISPBaseInfo HISPBaseInfo = new HISPBaseInfo();
        HISPBaseInfo.cpCode = (String) ((List) SUPPORT_SERVICE_INFO.get(serviceId)).get(1);
        appClipInfo.baseInfo = HISPBaseInfo;
        appClipInfo.appClipId = serviceId;
        DeepLinkInfo deepLinkInfo = new DeepLinkInfo();
        deepLinkInfo.nativeAppActivity = nativeAppActivity;
        appClipInfo.deepLinkInfo = deepLinkInfo;
        return new DockItemInfo(serviceTitle, icon, 0, action, appClipInfo, null, true);
    }

    // 创建 YOYO 服务
    private DockItemInfo createYOYOService(HispLocalIconInfo hispLocalInfo) {
        if (hispLocalInfo == null) {
            Log.w(TAG, "hispLocalInfo is null when get create yoyo service");
            return null;
        }

        String action = hispLocalInfo.getIntent();
        String packageName = hispLocalInfo.getPackageName();
        String serviceTitle = hispLocalInfo.getServiceName();
        String localPath = hispLocalInfo.getLocalPath();
        Drawable icon = localPath != null ? Drawable.createFromPath(localPath) : null;

        List parameterList = new ArrayList();

        // Parameter type:
        ParameterInfo parameterType = new ParameterInfo();
        parameterType.name = "type";
        parameterType.type = "String";
        parameterType.multiValue = false;
        parameterType.value = mContentType;
        parameterList.add(parameterType);

        // Parameter content:
        ParameterInfo parameterContent = new ParameterInfo();
        parameterContent.name = "content";
        parameterContent.type = "String";
        parameterContent.multiValue = false;
        // Uri.encode escapes reserved characters so that text or a bracketed URI list can travel
        // as one parameter value.
        String encodeContent = Uri.encode(mContent);
        parameterContent.value = encodeContent;
        parameterList.add(parameterContent);

        // Only these content types are supported
        List supportedTypes = Arrays.asList("string", "image/*", "application/*");
        if (!supportedTypes.contains(parameterType.value)) {
            Log.w(TAG, "YOYO assistant does not support this type : " + parameterType.value);
            action = null;
        }

        // Build NativeAppLink.
        NativeAppLink nativeAppLink = new NativeAppLink();
        nativeAppLink.appName = serviceTitle;
        nativeAppLink.pkgName = packageName;
        String url = "yoyo://" + "com.hihonor.magicvoice" + "/" + "content";
        nativeAppLink.url = url;
        nativeAppLink.minVersion = 1L;
        nativeAppLink.parameterList = parameterList;

        // Build AppClipInfo.
        AppClipInfo appClipInfo = new AppClipInfo();
        DeepLinkInfo deepLinkInfo = new DeepLinkInfo();
        deepLinkInfo.nativeAppLink = nativeAppLink;
        appClipInfo.deepLinkInfo = deepLinkInfo;
        appClipInfo.appClipId = "226057743763505152";

        return new DockItemInfo(serviceTitle, icon, 0, action, appClipInfo, null, true);
    }

    /**
     * Filters the ordered candidate list into the items actually shown and numbers the survivors
     * 0, 1, 2 and so on with setOrder. The loop stops once 35 items have been kept. It skips
     * hidden-package apps, blacklisted items, UI-agent items when that display is off, unusable
     * items, duplicate app clip ids, and digital-frame items in the circle business or for a
     * single cutout URI.
     */
    private List getDisplayedService(Context context, List originalDockItemList) {
        List dockItemList = new ArrayList();
        int status = SettingsEx.Secure.getIntForUser(context.getContentResolver(), "parallel_space_status", 0, 0);
        // Android app uids are per-user blocks of 100000, so dividing gives the user id. For
        // example, uid 1010123 gives user 10, which is not the owner, while 10123 gives user 0.
        int useId = Process.myUid() / 100000;
        boolean isUserOwner = false;
        if (useId == 0) {
            isUserOwner = true;
        }
        List addedAppClipIdList = new ArrayList();

        boolean ifDisplayUIAgent = CommonUtils.isUIAgentDisplay(context) && CommonUtils.getNetWorkStateInChinaVersion(
                context);
        Set hideAppIconList = CommonUtils.getHideAppIconList(context);
        Log.i(TAG, "hide_app_icon_list size in getDisplayedService: " + hideAppIconList.size());
        // createNewYearService always returns null here, so nothing is inserted at the front of
        // the list.
        DockItemInfo dockItemNY = createNewYearService(context);
        if (dockItemNY != null) {
            originalDockItemList.add(0, dockItemNY);
        }

        int order = 0;
        for (Object it : originalDockItemList) {
            if (order == 35) {
                break;
            }
            DockItemInfo dockItem = (DockItemInfo) it;
            Map dockItemPingedInfoMap = getDockItemPackageInfo(dockItem);
            if (dockItemPingedInfoMap != null && dockItemPingedInfoMap.containsKey("packageName")) {
                String packageName = (String) dockItemPingedInfoMap.get("packageName");
                if (hideAppIconList.contains(packageName)) {
                    Log.w(TAG, "skip adding service due to hide_app_icon_list in getDisplayedService: " + packageName);
                    continue;
                }
            }
            String appClipId = dockItem.getAppClipInfo().appClipId;
            DockItemInfo item = dockItem;
            // An item with an action that CommonUtils reports as unavailable, or the
            // parallel-space item when the status setting is not 1 or the caller is not user 0, is
            // dropped unless the user selected it. A selected one is rebuilt with a null action
            // and a false last constructor flag, so it stays in its slot.
            if ((dockItem.getAction() != null && dockItem.getAppClipInfo() != null
                    && !CommonUtils.isServiceAvailable(context, dockItem))
                    || ("com.hihonor.intent.system_builtin.system_tools.Parallel_Space".equals(dockItem.getAction())
                    && (status != 1 || !isUserOwner))) {
                if (!this.mSelectDockItemList.contains(appClipId)) {
                    continue;
                }
                item = new DockItemInfo(dockItem.getServiceTitle(), dockItem.getServiceIcon(), 0, null,
                        dockItem.getAppClipInfo(), null, false);
            }

            if (isInBlackList(item)) {
                continue;
            }
            if (CommonUtils.isUIAgentDeeplink(item)) {
                if (!ifDisplayUIAgent) {
                    Log.w(TAG, "getDisplayedService skip uiAgent service: " + appClipId);
                    continue;
                }
                item.setUIAgent(true);
            }

            // Unusable items are logged and skipped without taking an order slot.
            if (!item.getIsUseAble()) {
                Log.w(TAG, "getDisplayedService skip unUseAble:" + item.getServiceTitle());
            } else {
                // Deduplication is by app clip id, so only the first item for an id survives.
                // Because resortDockItemInfoList puts selected items first, that surviving item is
                // the user's pinned one.
                if (addedAppClipIdList.contains(appClipId)) {
                    continue;
                }
                if (CommonUtils.isDigitalFrame(item)) {
                    // Digital-frame items are dropped in the "circle" business, or when exactly
                    // one URI was shared and CommonUtils treats it as a cutout.
                    if ("circle".equals(this.mTransGateLogicCenter.businessType) || (this.mUriList.size() == 1
                            && CommonUtils.isCutout((Uri) this.mUriList.get(0)))) {
                        Log.w(TAG, "digital frame is not support in circle business and cutout scenario");
                        continue;
                    }
                }
                item.setOrder(order);
                dockItemList.add(item);
                addedAppClipIdList.add(appClipId);

                order++;
            }
        }
        return dockItemList;
    }

    /**
     * Summarises an item's target into a string map holding "serviceId", "infoType", "title" and,
     * where the target has one, "packageName" and "activityName". Target kinds are tried in a
     * fixed order (universal, native activity, native link, quick app, mini program, web link) and
     * the first non-null one wins. Returns null for a null item or an item without an app clip
     * info or target. A web link entry has no "packageName", so the hide-list check in
     * getDisplayedService does not apply to it.
     */
    private Map getDockItemPackageInfo(DockItemInfo dockItem) {
        Map dockItemPingedInfoMap = new HashMap();
        if (dockItem == null) {
            return null;
        }
        if (dockItem.getAppClipInfo() != null) {
            AppClipInfo appClipInfo = dockItem.getAppClipInfo();
            dockItemPingedInfoMap.put("serviceId", appClipInfo.appClipId);
            if (appClipInfo.universalAppClipInfo != null) {
                dockItemPingedInfoMap.put("infoType", "universal");
                dockItemPingedInfoMap.put("packageName", appClipInfo.universalAppClipInfo.pkg);
                dockItemPingedInfoMap.put("title", appClipInfo.universalAppClipInfo.name);
                return dockItemPingedInfoMap;
            }
            if (appClipInfo.deepLinkInfo != null) {
                DeepLinkInfo info = appClipInfo.deepLinkInfo;
                if (info.nativeAppActivity != null) {
                    dockItemPingedInfoMap.put("infoType", "nativeAppActivity");
                    dockItemPingedInfoMap.put("title", info.nativeAppActivity.appName);
                    dockItemPingedInfoMap.put("packageName", info.nativeAppActivity.pkgName);
                    dockItemPingedInfoMap.put("activityName", info.nativeAppActivity.activityName);
                    return dockItemPingedInfoMap;
                }
                if (info.nativeAppLink != null) {
                    dockItemPingedInfoMap.put("infoType", "nativeAppLink");
                    dockItemPingedInfoMap.put("title", info.nativeAppLink.appName);
                    dockItemPingedInfoMap.put("packageName", info.nativeAppLink.pkgName);
                    return dockItemPingedInfoMap;
                }
                if (info.quickAppLink != null) {
                    dockItemPingedInfoMap.put("infoType", "quickAppLink");
                    dockItemPingedInfoMap.put("title", info.quickAppLink.appName);
                    dockItemPingedInfoMap.put("packageName", info.quickAppLink.pkgName);
                    return dockItemPingedInfoMap;
                }
                if (info.miniProgramLink != null) {
                    dockItemPingedInfoMap.put("infoType", "miniProgramLink");
                    dockItemPingedInfoMap.put("title", info.miniProgramLink.appName);
                    dockItemPingedInfoMap.put("packageName", info.miniProgramLink.pkgName);
                    return dockItemPingedInfoMap;
                }
                if (info.webLink != null) {
                    dockItemPingedInfoMap.put("infoType", "webLink");
                    dockItemPingedInfoMap.put("title", info.webLink.appName);
                    return dockItemPingedInfoMap;
                }
            }
        }
        return null;
    }

    /**
     * Handles a one-item URI clip: it records the URI, sets mContent to the one-element list form,
     * detects the type and starts GIF conversion. If no type can be found, the door is closed and
     * no file info is added. Read access for the URI is granted to the brain package only when the
     * content is an image.
     */
    private void getSingleUriInfo(final Context context, ClipData data, ServicesInfo servicesInfo,
            ArrayList uriStringList, ArrayList fileInfoList) {
        ClipData.Item item = data.getItemAt(0);
        mUriList.clear();
        mUriList.add(data.getItemAt(0).getUri());
        uriStringList.add(data.getItemAt(0).getUri().toString());
        mContent = uriStringList.toString();
        mContentType = getTypeByOrder(context, item.getUri(), 0);
        // Conversion runs asynchronously and only writes sContentUri, so it does not change the
        // values set here.
        updateGifCovertUri(context, data, item);
        if (mContentType != null) {
            mTotalContentType.add(mContentType);
            fileInfoList.add(servicesInfo.setFileInfo(item.getUri().toString(), mContentType));
            if ("image/*".equals(mContentType)) {
                try {
                    // The read grant goes to the brain package only for images. If the grant fails,
                    // the door is closed.
                    context.grantUriPermission("com.hihonor.brain", Uri.parse((String) uriStringList.get(0)),
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (SecurityException e) {
                    TransGateStateManager.getInstance().setIsAbleToOpenDoor(false);
                    Log.e(TAG, "SecurityException: com.hihonor.brain");
                }
            }
            if (data.getDescription() != null && data.getDescription().getMimeTypeCount() > 0) {
                // Only the first mime type of the description is used, prefixed with "content/",
                // for example "content/image/jpeg".
                mType = "content/" + data.getDescription().getMimeType(0);
                Log.i(TAG, "single uri mimeType: " + data.getDescription().getMimeType(0));
            }
        } else {
            TransGateStateManager.getInstance().setIsAbleToOpenDoor(false);
            Log.e(TAG, "count is 1, mContentType is null");
            return;
        }
    }

    /**
     * Handles a one-item text clip. Text of 3000 characters or more closes the door and records
     * the word-limit state; a 3000-character string is already over the limit because the test is
     * >=. The type is always "string", and mText keeps the text for the serialized content info.
     */
    private void getTextInfo(ClipData data) {
        mContent = data.getItemAt(0).getText().toString();
        if (mContent.length() >= 3000) {
            Log.i(TAG, "text length is: " + mContent.length() + ", over limited");
            TransGateStateManager.getInstance().setIsAbleToOpenDoor(false);
            TransGateStateManager.getInstance().setLimitedState(TransGateConstants.WORD_LIMIT);
        }
        mContentType = "string";
        mTotalContentType.add(mContentType);
        mText = mContent;
        if (data.getDescription() != null && data.getDescription().getMimeTypeCount() > 0) {
            mType = "string/" + data.getDescription().getMimeType(0);
            Log.i(TAG, "text mimeType: " + data.getDescription().getMimeType(0));
        }
    }

    private String getTypeByFileName(String uri) {
        String type = null;
        // 判断Uri文件类型
        int dotPos = uri.lastIndexOf(".");
        if (dotPos != -1 && dotPos < uri.length() - 1) {
            type = uri.substring(dotPos + 1);
        }
        return type;
    }

    private String getTypeByOrder(Context context, Uri uri, int i) {
        // 先判断Uri文件类型
        String fileName = getTypeByFileName(uri.toString());
        if (fileName != null) {
            int index = 0;
            // Position in TYPE_SET_LIST maps to the category: 0 image, 1 video, 2 application, 3
            // audio, and the first set that contains the extension wins.
            for (Set typeSet : (List<Set>) TYPE_SET_LIST) {
                if (typeSet.contains(fileName)) {
                    if (index == 0) {
                        return "image/*";
                    }
                    if (index == 1) {
                        return "video/*";
                    }
                    if (index == 2) {
                        return "application/*";
                    }
                    if (index == 3) {
                        return "audio/*";
                    }
                }
                index++;
            }
        }

        // 根据Content Uri获取Mime Type
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            TransGateStateManager.getInstance().setIsAbleToOpenDoor(false);
            Log.e(TAG, "contentResolver is null");
            return null;
        }
        String mimeType = contentResolver.getType(uri);
        if (mimeType == null) {
            TransGateStateManager.getInstance().setIsAbleToOpenDoor(false);
            Log.e(TAG, "No:" + i + ":mimeType is null");
            return null;
        }

        if (mimeType.contains("/")) {
            String realMimeType = mimeType.substring(0, mimeType.indexOf("/"));
            return realMimeType + "/*";
        }
        TransGateStateManager.getInstance().setIsAbleToOpenDoor(false);
        Log.e(TAG, "mimeType is error = " + mimeType);
        return null;
    }

    private void getUriListInfo(Context context, ClipData data, ServicesInfo servicesInfo,
            ArrayList uriStringList, ArrayList fileInfoList, int count) {
        List typeList = new ArrayList();
        List uriTypeList = new ArrayList();
        mUriList.clear();
        for (int i = 0; i < count; i++) {
            if (data.getItemAt(i) == null || data.getItemAt(i).getUri() == null) {
                continue;
            }
            Uri uri = data.getItemAt(i).getUri();
            String mimeType = getTypeByOrder(context, uri, i);
            if (mimeType != null) {
                uriStringList.add(uri.toString());
                mUriList.add(uri);
                uriTypeList.add(mimeType);
                if (!typeList.contains(mimeType)) {
                    typeList.add(mimeType);
                }
            } else {
                Log.e(TAG, "uriList No:" + i + " uri type is null");
                continue;
            }
        }

        // With mixed types, mTotalContentType is replaced by the distinct list; with one type,
        // that type is appended. With none, mContentType keeps whatever value it had before this
        // call.
        if (typeList.size() > 1) {
            mContentType = "*/*";
            mTotalContentType = typeList;
        } else if (typeList.size() == 1) {
            mContentType = (String) typeList.get(0);
            mTotalContentType.add(mContentType);
        } else {
            TransGateStateManager.getInstance().setIsAbleToOpenDoor(false);
            Log.e(TAG, "count > 1, but typeList is empty");
        }
        // A multi-item clip counts as shareable only when at least two URIs survived. One
        // survivor, such as one of two items having an unknown type, closes the door and skips the
        // file info and the SEND_MULTIPLE action.
        if (uriStringList.size() > 1) {
            Log.i(TAG, "uriList size > 1, number is: " + uriStringList.size());
            mShareType = "android.intent.action.SEND_MULTIPLE";
            mContent = uriStringList.toString();
            for (int i = 0; i < uriStringList.size(); i++) {
                fileInfoList.add(servicesInfo.setFileInfo((String) uriStringList.get(i),
                        (String) uriTypeList.get(i)));
            }
            mType = "content/" + mContentType;
            Log.i(TAG, "multi uri mimeType: " + data.getDescription().getMimeType(0));
        } else {
            TransGateStateManager.getInstance().setIsAbleToOpenDoor(false);
            Log.e(TAG, "item > 1, but uri <= 1");
        }
    }

    /**
     * Blocks only items whose native activity target is the writing-tools activity. Such an item
     * is blocked when the customized blacklist has no entry for that activity, or when the entry
     * lists the sharing app's package. With no blacklist map at all, nothing is blocked.
     */
    private boolean isInBlackList(DockItemInfo dockItem) {
        Map blackListMap = mTransGateLogicCenter.getCustomizedBlackList();
        if (blackListMap == null) {
            return false;
        }
        boolean result = false;
        if (dockItem == null || dockItem.getAppClipInfo() == null) {
            return false;
        }
        if (dockItem.getAppClipInfo().deepLinkInfo != null) {
            NativeAppActivity nativeAppActivity = dockItem.getAppClipInfo().deepLinkInfo.nativeAppActivity;
            String targetActivityName = null;
            if (nativeAppActivity != null) {
                targetActivityName = nativeAppActivity.activityName;
            }
            // 当shareTo的目标为AI写作活动
            if ("com.hihonor.fileservice.writingtools.view.AIReadWriteToolsActivity".equals(targetActivityName)) {
                List blockedPackages = (List) blackListMap.get(
                        "com.hihonor.fileservice.writingtools.view.AIReadWriteToolsActivity");
                result = blockedPackages == null || blockedPackages.contains(
                        mTransGateLogicCenter.getPackageName());
                if (result) {
                    Log.w(TAG, "isInBlackList, skip writing Tools: " + mTransGateLogicCenter.getPackageName());
                }
            }
        }
        return result;
    }

    private boolean isSpecialScene(AppClipInfo appClipInfo, String pktName) {
        if ("com.tencent.mobileqq".equals(mTransGateLogicCenter.getPackageName()) || "com.tencent.mm".equals(
                mTransGateLogicCenter.getPackageName())) {
            if ("video/*".equals(mContentType)) {
                if (appClipInfo != null && appClipInfo.deepLinkInfo != null) {
                    NativeAppActivity nativeAppActivity = appClipInfo.deepLinkInfo.nativeAppActivity;
                    if (nativeAppActivity != null && "com.tencent.mm".equals(nativeAppActivity.pkgName)) {
                        Log.i(TAG, "is special scene, appClipInfo is mms");
                        return true;
                    }
                }
                if ("com.tencent.mm".equals(pktName)) {
                    Log.i(TAG, "is special scene, packageName is mms");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the security center's provider, through ContentResolver.call, whether face detection is
     * supported, sending this app as the caller and, when known, the sharing app as the source
     * package. A null response or a false "result" counts as unsupported.
     */
    private boolean isSupportFaceDetect(Context context) {
        if (context == null || context.getContentResolver() == null) {
            Log.e(TAG, "error when check isSupportFaceDetect");
            return false;
        }

        final String uriStr = "content://com.hihonor.securitycenter.frauddetectionprovider";
        final String methodName = "getFaceDetectStatus";
        Uri uri = Uri.parse(uriStr);
        Bundle bundle = new Bundle();
        bundle.putString("caller", "com.hihonor.hnmagicportal");
        if (mTransGateLogicCenter != null) {
            bundle.putString("source_package", mTransGateLogicCenter.getPackageName());
        }

        Bundle response = context.getContentResolver().call(uri, methodName, null, bundle);
        if (response == null) {
            Log.e(TAG, "response of calling face detect provider is null.");
            return false;
        }

        // Bundle.getBoolean returns false when the key is missing, so a reply without "result" is
        // treated as unsupported.
        boolean isSupported = response.getBoolean("result");
        if (!isSupported) {
            Log.w(TAG, "not support face detect.");
            return false;
        }

        return true;
    }

    /**
     * True when the first clip item's URI has the GIF mime type from CommonUtils, as the content
     * resolver reports it. Null context, clip, item or URI, or an empty type, give false.
     */
    private boolean needCreateGifDockItem(Context context, ClipData data) {
        boolean needCreateGifDockItem = false;
        if (context != null && data != null && data.getItemAt(0) != null && data.getItemAt(0).getUri() != null) {
            ContentResolver contentResolver = context.getContentResolver();
            String mimeType = contentResolver.getType(data.getItemAt(0).getUri());
            if (!TextUtils.isEmpty(mimeType) && CommonUtils.MotionType.GIF.mimeType.equals(mimeType)) {
                needCreateGifDockItem = true;
            }
        }
        return needCreateGifDockItem;
    }

    /**
     * Resets and rebuilds the three activity indexes used by createDefaultItemInfos. Every key has
     * the form "package#activity". When the local cache or the resolve list is null or empty, it
     * adds the default collect center item and returns false, and the caller then stops.
     */
    private boolean setActivityList(Context context, List origResolveList) {
        mLocalActivityList.clear();
        mLocalInfoMapList.clear();
        mResolveActivityList.clear();
        List localInfoList = HispInfoManager.queryAllData(context);
        if (localInfoList == null || localInfoList.isEmpty() || origResolveList == null
                || origResolveList.isEmpty()) {
            Log.e(TAG, "localInfo is error, load addCollect service as default service");
            addDefaultCollectService(context);
            return false;
        }

        for (HispLocalIconInfo it : (List<HispLocalIconInfo>) localInfoList) {
            if (it == null) {
                continue;
            }
            String packageName0 = it.getPackageName();
            // The collect center's cached activity is overwritten with its capsule activity, so
            // its key matches the activity the resolve list reports for it.
            if (packageName0 != null && packageName0.equals("com.hihonor.collectcenter")) {
                it.setActivityName("com.hihonor.collectcenter.view.capsulewindow.view.CapsuleProcessActivity");
            }
            String actionName0 = it.getIntent();
            if (INTENT_LIST.contains(actionName0)) {
                String localActivityName = it.getPackageName() + '#' + it.getActivityName();
                mLocalActivityList.add(localActivityName);
                mLocalInfoMapList.put(localActivityName, it);
            }
        }
        for (ResolveInfo item0 : (List<ResolveInfo>) origResolveList) {
            if (item0 != null && item0.activityInfo != null) {
                String resolveActivityName = item0.activityInfo.packageName + '#' + item0.activityInfo.name;
                mResolveActivityList.add(resolveActivityName);
            }
        }
        Log.i(TAG, "localActivityList size: " + mLocalActivityList.size() + ", resolveActivityList size: "
                + mResolveActivityList.size());
        return true;
    }

    /**
     * Removes the fake-detect native link unless face detection is supported and the content is an
     * image. The provider is only queried for items with that url, because the url test comes
     * first in the && chain.
     */
    private boolean shouldRemoveService(Context context, AppClipInfo appClipInfo) {
        NativeAppLink nativeAppLink = null;
        if (appClipInfo.deepLinkInfo != null) {
            nativeAppLink = appClipInfo.deepLinkInfo.nativeAppLink;
        }
        return nativeAppLink != null && "systemmanager://com.hihonor.systemmanager/fakedetect".equals(nativeAppLink.url)
                && (!isSupportFaceDetect(context) || !"image/*".equals(mContentType));
    }

    private void updateGifCovertUri(Context context, ClipData data, ClipData.Item item) {
        if (!needCreateGifDockItem(context, data)) {
            return;
        }
        FastGifConverter.convert(context, item.getUri(), new FastGifConverter.Callback() {
            @Override
            public void onFail(Exception e) {
                Log.e(TAG, "convert fail:" + e.getMessage());
            }

            @Override
            public void onFailure(String code, String message) {
                Log.e(TAG, "convert Failure:" + code + " " + message);
            }

            @Override
            public void onProgress(int percent, int position) {
            }

            @Override
            public void onSuccess(String path) {
                Uri file_uri = FileProvider.getUriForFile(context, "com.hihonor.hntransgate.fileprovider",
                        new File(path));
                sContentUri = Uri.parse("[" + file_uri + "]");
                Log.i(TAG, "convert success. result uri = " + sContentUri);
            }
        });
    }

    /**
     * 创建默认单个DockItem信息
     *
     * @param context     上下文对象
     * @param pkgName     应用包名称
     * @param className   应用activity全路径名称
     * @param serviceName 应用名称
     * @param icon        应用图标
     * @param order       dockitem 顺序
     * @return DockItem信息
     */
    public DockItemInfo createDefaultDockItemInfo(Context context, String pkgName, String className,
            String serviceName, Drawable icon, int order) {
        // All three parameters are read from the last parse, so parseClipDataInfo has to run
        // before items are built here.
        ParameterInfo parameterInfo0 = new ParameterInfo();
        parameterInfo0.type = "String";
        parameterInfo0.multiValue = false;
        parameterInfo0.name = "share_type";
        parameterInfo0.value = mShareType;

        List parameterList0 = new ArrayList();
        parameterList0.add(parameterInfo0);

        ParameterInfo parameterInfo1 = new ParameterInfo();
        parameterInfo1.name = "content_type";
        parameterInfo1.type = "String";
        parameterInfo1.multiValue = false;
        parameterInfo1.value = "com.hihonor.printassistant".equals(pkgName) ? mType : mContentType;
        parameterList0.add(parameterInfo1);

        ParameterInfo parameterInfo2 = new ParameterInfo();
        parameterInfo2.name = "content";
        parameterInfo2.type = "String";
        parameterInfo2.multiValue = false;
        parameterInfo2.value = mContent;
        parameterList0.add(parameterInfo2);

        NativeAppActivity nativeAppActivity = new NativeAppActivity();
        nativeAppActivity.pkgName = pkgName;
        nativeAppActivity.parameterList = parameterList0;
        nativeAppActivity.minVersion = 0L;
        nativeAppActivity.appName = serviceName;
        // The notes collection-permission activity is redirected to the note editor activity as
        // the launch target.
        if ("com.hihonor.notes.offlinecollect.view.CollectionPermissionActivity".equals(className)) {
            nativeAppActivity.activityName = "com.hihonor.notes.note.NoteEditorActivity";
        } else {
            nativeAppActivity.activityName = className;
        }

        AppClipInfo appClipInfo = new AppClipInfo();
        DeepLinkInfo deepLinkInfo = new DeepLinkInfo();
        deepLinkInfo.nativeAppActivity = nativeAppActivity;
        appClipInfo.deepLinkInfo = deepLinkInfo;
        // Only the notepad package gets the note-taking action; every other package gets the
        // social share action.
        String action =
                "com.hihonor.notepad".equals(pkgName) ? "com.hihonor.intent.utilities.note.TAKE"
                        : "com.hihonor.intent.social_networking.social.SHARE";

        return new DockItemInfo(serviceName, icon, order, action, appClipInfo, null, true);
    }

    /**
     * 创建默认DockItem信息
     *
     * @param context           上下文对象
     * @param localStoreService 服务应用数据
     */
    public void createDefaultItemInfos(Context context, List localStoreService, String mimeType,
            ClipData data) {
        // Builds the default dock list from resolved activities in two passes. First come the
        // user's selected services, in selection order, each built in one of several ways
        // depending on whether it is a resolvable share target, the collect center, the voice
        // assistant or a supported service. Then come resolved activities that match cached local
        // entries and were not already selected, in resolve order. The order counter numbers the
        // added items, and the second pass stops at 35. The mime type is matched as a substring of
        // SHARE_SERVICE_TYPE values.
        mTransGateLogicCenter.getBrainConnectUtil().clearDefaultDockItems();
        Log.i(TAG, "createDefaultItemInfos start");
        // Without both local cache data and resolve infos there is nothing to match, and
        // setActivityList has already added the collect center fallback.
        if (!setActivityList(context, localStoreService)) {
            return;
        }
        DockItemInfo dockItemInfo0 = createNewYearService(context);
        mTransGateLogicCenter.getBrainConnectUtil().addDefaultDockItem(dockItemInfo0);
        Set hideAppIconList = CommonUtils.getHideAppIconList(context);
        Log.i(TAG, "hide_app_icon_list size in createDefaultItemInfos: " + hideAppIconList.size());
        List selectData = HispInfoManager.queryCustomSelectedData(context);
        int order = 0;
        List selectActivityList = new ArrayList();
        if (selectData != null && !selectData.isEmpty()) {
            for (HispLocalIconInfo info : (List<HispLocalIconInfo>) selectData) {
                if (info == null) {
                    Log.w(TAG, "hispLocalIconInfo is null");
                } else {
                    String selectedServiceId = info.getServiceId();
                    if (!hideAppIconList.isEmpty() && hideAppIconList.contains(info.getPackageName())) {
                        Log.w(TAG, "skip adding service due to hide_app_icon_list: " + selectedServiceId);
                        continue;
                    }
                    if (SHARE_SERVICE_TYPE.get(selectedServiceId) != null && mimeType != null
                            && !((String) SHARE_SERVICE_TYPE.get(selectedServiceId)).contains(mimeType)) {
                        continue;
                    }
                    String action0 = info.getIntent();
                    Drawable icon0 = Drawable.createFromPath(info.getLocalPath());
                    if (icon0 == null) {
                        Log.w(TAG, "icon is null when createDefaultItemInfos");
                    } else {
                        String packageName = info.getPackageName();
                        if (packageName != null && packageName.equals("com.hihonor.collectcenter")) {
                            info.setActivityName(
                                    "com.hihonor.collectcenter.view.capsulewindow.view.CapsuleProcessActivity");
                        }
                        String localSelectedActivityName = info.getPackageName() + '#' + info.getActivityName();
                        // A selected service is built as a plain share item only when its action
                        // is a share action or its id is a replacement target, its activity is
                        // among the resolved activities, and it is not the special video case.
                        if ((INTENT_LIST.contains(action0) || SHARE_SERVICE_REPLACE.containsValue(
                                info.getServiceId())) && mResolveActivityList.contains(localSelectedActivityName)
                                && !isSpecialScene(null, info.getPackageName())) {
                            DockItemInfo selectDockItemInfo = createDefaultDockItemInfo(context, info.getPackageName(),
                                    info.getActivityName(), info.getServiceName(), icon0, order);
                            selectDockItemInfo.getAppClipInfo().appClipId = info.getServiceId();
                            mTransGateLogicCenter.getBrainConnectUtil().addDefaultDockItem(selectDockItemInfo);
                        } else if (packageName != null && packageName.equals("com.hihonor.collectcenter")) {
                            Log.i(TAG,
                                    "add default collect service when services has been cached, but mResolveActivityList not contains selectData");
                            addDefaultCollectService(context);
                        } else if ("226057743763505152".equals(info.getServiceId()) && HispInfoManager.isAppInstalled(
                                context, "com.hihonor.magicvoice")) {
                            // 创建YOYO服务
                            Log.i(TAG, "defaultItemInfos, add YOYO service");
                            DockItemInfo selectDockItemInfo = createYOYOService(info);
                            mTransGateLogicCenter.getBrainConnectUtil().addDefaultDockItem(selectDockItemInfo);
                        } else {
                            DockItemInfo selectDockItemInfo = createSupportedService(context, info);
                            if (selectDockItemInfo != null) {
                                Log.i(TAG, "set select hispInfo: " + info.getActivityName());
                            } else {
                                // A selected service that cannot be built is still shown, as a
                                // placeholder with a null action and a false last flag, so its
                                // pinned slot stays filled.
                                Log.i(TAG, "add unavailable service: " + packageName);
                                AppClipInfo appClipInfo = new AppClipInfo();
                                appClipInfo.appClipId = info.getServiceId();
                                selectDockItemInfo = new DockItemInfo(info.getServiceName(), icon0, 0, null, appClipInfo,
                                        null, false);
                            }
                            mTransGateLogicCenter.getBrainConnectUtil().addDefaultDockItem(selectDockItemInfo);
                        }
                        // Records every selected entry that had an icon, so the second pass does
                        // not add the same activity again.
                        selectActivityList.add(localSelectedActivityName);
                        order++;
                    }
                }
            }
        }
        for (Object it : localStoreService) {
            if (order == 35) {
                Log.i(TAG, "order is 15");
                break;
            }
            if (it == null) {
                continue;
            }
            ResolveInfo resolveInfo = (ResolveInfo) it;
            if (resolveInfo.activityInfo == null) {
                continue;
            }
            if (!isSpecialScene(null, resolveInfo.activityInfo.packageName)) {
                String resolveActivityName = resolveInfo.activityInfo.packageName + '#' + resolveInfo.activityInfo.name;
                if (mLocalActivityList.contains(resolveActivityName) && !selectActivityList.contains(
                        resolveActivityName)) {
                    // Local entries are looked up by the resolved "package#activity" key. A
                    // replacement found in SHARE_SERVICE_REPLACE is used only when its registered
                    // type fits the mime type and it exists in the cache; if it is missing from
                    // the cache, the activity is skipped entirely.
                    HispLocalIconInfo info = (HispLocalIconInfo) mLocalInfoMapList.get(resolveActivityName);
                    if (info != null) {
                        String hispKit = (String) SHARE_SERVICE_REPLACE.get(info.getServiceId());
                        if (hispKit != null && SHARE_SERVICE_TYPE.get(hispKit) != null && mimeType != null
                                && ((String) SHARE_SERVICE_TYPE.get(hispKit)).contains(mimeType)) {
                            info = HispInfoManager.queryDataByServiceId(hispKit, context);
                            if (info == null) {
                                continue;
                            }
                        }
                        Drawable icon0 = Drawable.createFromPath(info.getLocalPath());
                        if (icon0 == null) {
                            Log.w(TAG, "Icon is null when create default item: " + resolveActivityName);
                        } else if (hideAppIconList.contains(info.getPackageName())) {
                            Log.w(TAG, "skip adding service due to hide_app_icon_list: " + info.getServiceId());
                        } else {
                            DockItemInfo selectDockItemInfo = createDefaultDockItemInfo(context, info.getPackageName(),
                                    info.getActivityName(), info.getServiceName(), icon0, order);
                            selectDockItemInfo.getAppClipInfo().appClipId = info.getServiceId();
                            mTransGateLogicCenter.getBrainConnectUtil().addDefaultDockItem(selectDockItemInfo);
                            order++;
                            Log.i(TAG, "Local activityName" + info.getActivityName());
                        }
                    }
                }
            }
        }
        // For GIF content the list is cut down to GIF-capable items and written back, which can
        // leave it empty. Otherwise an empty list gets the collect center fallback.
        List defaultDockItems = this.mTransGateLogicCenter.getBrainConnectUtil().getDefaultDockItems();
        if (mTransGateLogicCenter != null && !defaultDockItems.isEmpty() && needCreateGifDockItem(context, data)) {
            defaultDockItems = createGifDockItems(defaultDockItems);
            this.mTransGateLogicCenter.getBrainConnectUtil().setDefaultDockItems(defaultDockItems);
            Log.i(TAG, "create default GIFDockItemInfos done, total services: " + defaultDockItems.size());
        } else {
            if (defaultDockItems.isEmpty()) {
                addDefaultCollectService(context);
            }
            Log.w(TAG, "createDefaultItemInfo done, total services: " + defaultDockItems.size());
        }
    }

    /**
     * 构建DockItem常规列表信息
     *
     * @param context       上下文
     * @param serviceInfos  服务列表
     * @param launchingMode 启动模式
     * @param data          剪切板数据
     */
    public void createDockItemInfos(Context context, List serviceInfos, String launchingMode, ClipData data) {
        // Builds the main dock list from the app clip infos. This happens only when the local icon
        // cache has data; otherwise only the resort and display steps run, on the emptied dock
        // list. Each clip needs a supported cache entry with a title and an icon. listPos maps
        // each added clip id to the running count, and resortDockItemInfoList uses that count as
        // an index into getDockItems(), so it must stay in step with the items addDockItem
        // accepts.
        int count = 0;
        Map listPos = new HashMap();
        mTransGateLogicCenter.getBrainConnectUtil().clearDockItems();
        if (HispInfoManager.isHispInfoInDb(context)) {
            if (mTransGateConnectMap == null) {
                mTransGateConnectMap = new HashMap();
            } else {
                mTransGateConnectMap.clear();
            }
            for (Object it : serviceInfos) {
                AppClipInfo appClipInfo = (AppClipInfo) it;
                if (appClipInfo == null) {
                    Log.w(TAG, "No.1:appClipInfo is null");
                } else {
                    String action;
                    // Only the first declared action is used; a clip without actions keeps a null
                    // action.
                    if (appClipInfo.actions == null || appClipInfo.actions.size() <= 0) {
                        Log.w(TAG, "No.1:Action is illegal.");
                        action = null;
                    } else {
                        action = (String) appClipInfo.actions.get(0);
                    }
                    String appClipId = appClipInfo.appClipId;
                    HispLocalIconInfo hispLocalIconInfo = HispInfoManager.queryDataByServiceId(appClipId, context);
                    // A cache miss or a missing title or icon sets the shared error flag on
                    // AbstractLogicCenter, while an unsupported entry is only logged.
                    if (hispLocalIconInfo == null) {
                        Log.w(TAG, "No.1:hispLocalIconInfo is null: " + appClipId);
                        AbstractLogicCenter.sIsErrorEvent = true;
                    } else if (!hispLocalIconInfo.isSupported()) {
                        Log.w(TAG, "No.1:hispLocalIconInfo is unsupported：" + appClipId);
                    } else {
                        // The cached collect center name is refreshed when its stored language
                        // differs from the current locale language, for example a cached "en"
                        // entry shown under a "zh" locale.
                        if ("com.hihonor.collectcenter".equals(hispLocalIconInfo.getPackageName()) && !hispLocalIconInfo.getLanguage()
                                .equals(Locale.getDefault().getLanguage())) {
                            // 系统语言与缓存语言不一致时，刷新收集中心名称
                            hispLocalIconInfo.setServiceName(
                                    HispInfoManager.getUniversalServiceName("com.hihonor.collectcenter", context));
                        }
                        String serviceTitle = hispLocalIconInfo.getServiceName();

                        Drawable icon = hispLocalIconInfo.getDrawable();
                        if (serviceTitle == null || icon == null) {
                            Log.w(TAG, "No.1:serviceTitle or icon is null: " + appClipId);
                            AbstractLogicCenter.sIsErrorEvent = true;
                        } else {
                            if (isSpecialScene(appClipInfo, null)) {
                                continue;
                            }
                            if (shouldRemoveService(context, appClipInfo)) {
                                Log.w(TAG, "remove service: " + serviceTitle);
                                continue;
                            }
                            DockItemInfo dockItemInfo = new DockItemInfo(serviceTitle, icon, count, action, appClipInfo,
                                    launchingMode, true);
                            if (SUPPORT_SERVICE_INFO.containsKey(hispLocalIconInfo.getServiceId())) {
                                dockItemInfo.setCpCode(
                                        (String) ((List) SUPPORT_SERVICE_INFO.get(hispLocalIconInfo.getServiceId())).get(
                                                1));
                            }
                            // count moves only when the item was accepted, so rejected items leave
                            // no gap in the positions stored in listPos.
                            if (mTransGateLogicCenter.getBrainConnectUtil().addDockItem(dockItemInfo)) {
                                listPos.put(appClipId, count);
                                count++;
                            }
                            // Universal clips of type 1 that have a uuid also get a
                            // TransGateConnect bound through AppClipManager and kept under that
                            // uuid, so callers can reach the connection through
                            // getTransGateConnectMap.
                            if (1 == appClipInfo.appClipType && appClipInfo.universalAppClipInfo != null
                                    && appClipInfo.universalAppClipInfo.uuid != null) {
                                Log.i(TAG, "Load universalService: " + serviceTitle);
                                TransGateConnect connect = new TransGateConnect(context, this.mTransGateLogicCenter,
                                        action);
                                connect.setUniversalServiceInfo(launchingMode, appClipInfo.universalAppClipInfo.pkg);
                                mTransGateConnectMap.put(appClipInfo.universalAppClipInfo.uuid, connect);
                                AppClipIntent appClipIntent = new AppClipIntent();
                                appClipIntent.setAppClipId(appClipInfo.universalAppClipInfo.uuid);
                                AppClipManager.bindAppClip(appClipIntent, connect, 1);
                            }
                        }
                    }
                }
            }
        }
        // Resorting puts selected services first and then applies the display filters, so the list
        // saved below is the final one.
        List selectList =
                resortDockItemInfoList(context, mTransGateLogicCenter.getBrainConnectUtil().getDockItems(), listPos);
        for (DockItemInfo info : (List<DockItemInfo>) selectList) {
            Map map = getDockItemPackageInfo(info);
            if (map == null) {
                Log.i(TAG, "dockItemPackageInfo is null: " + map);
            } else {
                Log.i(TAG, "finalDockItem serviceId:" + ((String) map.get("serviceId")) + ",title name:" + (
                        (String) map.get("title")));
            }
        }
        if (mTransGateLogicCenter != null && !selectList.isEmpty() && needCreateGifDockItem(context, data)) {
            selectList = createGifDockItems(selectList);
            this.mTransGateLogicCenter.getBrainConnectUtil().setDockItems(selectList);
            Log.i(TAG, "createGIFDockItemInfos done, total services: " + selectList.size());
        } else {
            this.mTransGateLogicCenter.getBrainConnectUtil().setDockItems(selectList);
            Log.i(TAG, "createDockItemInfos done, total services: " + selectList.size());
        }
    }

    /**
     * Keeps only the items whose app clip id is in GIF_DRAG_APP_LIST and marks each of them
     * GIF-enabled, keeping their relative order. The input list is not changed, but the kept items
     * are the same objects, so their flag changes everywhere they are referenced.
     */
    public List createGifDockItems(List dockItemList) {
        List gifDockItemList = new ArrayList();
        for (Object it : dockItemList) {
            DockItemInfo dockItemInfo = (DockItemInfo) it;
            if (GIF_DRAG_APP_LIST.contains(dockItemInfo.getAppClipInfo().appClipId)) {
                dockItemInfo.setGifTypeEnable(true);
                gifDockItemList.add(dockItemInfo);
                Map map = getDockItemPackageInfo(dockItemInfo);
                Log.i(TAG, "gifDockItem serviceId:" + dockItemInfo.getAppClipInfo().appClipId + ", title:" + (
                        (String) map.get("title")));
            }
        }
        return gifDockItemList;
    }

    public String getContent() {
        return mContent;
    }

    public String getContentInfo() {
        return mContentInfo;
    }

    public String getContentType() {
        return mContentType;
    }

    /**
     * Builds the collect center item with its fixed capsule activity at order 0, or returns null
     * when the context is null or the package is not installed. The icon falls back to a bundled
     * drawable, and an empty service name falls back to a bundled label.
     */
    public DockItemInfo getDefaultCollectCenterService(Context context) {
        if (context == null) {
            Log.e(TAG, "Context is null when getDefaultCollectCenterService");
            return null;
        }
        String collectPkg = "com.hihonor.collectcenter";
        if (!HispInfoManager.isAppInstalled(context, collectPkg)) {
            return null;
        }
        AppClipInfo appClipInfo = AppClipManager.queryAppClipInfo("80316A39-70B7-7CA5-493E-286A73790195");
        Drawable icon = HispInfoManager.getUniversalServiceDrawableFromClipInfo(appClipInfo, context);
        if (icon == null) {
            Log.e(TAG, "icon is null when getDefaultCollectCenterService");
            icon = context.getResources().getDrawable(R.drawable.global_favorites);
        }
        String serviceName = HispInfoManager.getUniversalServiceName(collectPkg, context);
        return createDefaultDockItemInfo(context, collectPkg,
                "com.hihonor.collectcenter.view.capsulewindow.view.CapsuleProcessActivity",
                TextUtils.isEmpty(serviceName) ? context.getString(R.string.collect_label) : serviceName, icon, 0);
    }

    public List getExtraAddedService() {
        return mExtraAddedService;
    }

    public Uri getGifUri() {
        return sContentUri;
    }

    public List getPingServiceId() {
        return mPingServiceId;
    }

    public int getSelectServiceNumber() {
        return mSelectServiceNumber;
    }

    public List getTotalContentType() {
        return mTotalContentType;
    }

    public Map getTransGateConnectMap() {
        return mTransGateConnectMap;
    }

    public ArrayList getUriList() {
        return mUriList;
    }

    /**
     * 将图库服务移动到服务列表第一位
     *
     * @param dockItemList 已排序的服务列表
     * @return 调整后的服务列表
     */
    public List moveGalleryServiceToFirst(List dockItemList) {
        // Moves the gallery-type service to the front only while the new guide is showing. In the
        // "drag" business it looks for one fixed id, otherwise for another. The list is changed in
        // place and returned.
        if (dockItemList == null || dockItemList.isEmpty()) {
            return dockItemList;
        }
        if (this.mTransGateLogicCenter == null || this.mTransGateLogicCenter.getIsShowNewGuide() == false) {
            return dockItemList;
        }
        DockItemInfo galleryServiceInfo = null;
        int removeIndex = -1;
        boolean isWechatFriend = "drag".equals(this.mTransGateLogicCenter.businessType);
        for (int i = 0; i < dockItemList.size(); i++) {
            DockItemInfo itemInfo = (DockItemInfo) dockItemList.get(i);
            if (itemInfo != null && itemInfo.getAppClipInfo() != null && isWechatFriend) {
                if ("237321902018789376".equals(itemInfo.getAppClipInfo().appClipId)) {
                    galleryServiceInfo = itemInfo;
                    removeIndex = i;
                    break;
                }
            } else if ("101031071591694336".equals(itemInfo.getAppClipInfo().appClipId)) {
                galleryServiceInfo = itemInfo;
                removeIndex = i;
                break;
            }
        }
        // Only a match after the first slot is moved. In every other case, including a match
        // already at index 0, the new-guide flag is cleared.
        if (galleryServiceInfo != null && removeIndex > 0) {
            dockItemList.remove(removeIndex);
            dockItemList.add(0, galleryServiceInfo);
            Log.i(TAG, "moveGalleryServiceToFirst: moved gallery service to first position");
        } else {
            this.mTransGateLogicCenter.setIsShowNewGuide(false);
            Log.i(TAG, "moveGalleryServiceToFirst: gallery or wechat friend service not found");
        }
        return dockItemList;
    }

    /**
     * 解析剪切板信息
     *
     * @param context      上下文
     * @param data         剪切板数据
     * @param launchingMode 启动模式
     */
    public void parseClipDataInfo(Context context, ClipData data, String launchingMode) {
        // Entry point that parses the clip. It resets the text, the content and the type list,
        // then dispatches on the item count: one text item, one URI item, or several URI items. An
        // empty clip, a null first item or an item with neither text nor URI closes the door. It
        // always ends by serializing the content info with Gson into mContentInfo, and that
        // happens on the failure paths too, except when the clip itself is null.
        ServicesInfo servicesInfo;
        ArrayList fileInfoList;
        ArrayList uriStringList;
        mText = null;
        mContent = null;
        mTotalContentType = new ArrayList();
        if (data == null) {
            Log.e(TAG, "data is null");
            TransGateStateManager.getInstance().setIsAbleToOpenDoor(false);
            return;
        }

        servicesInfo = new ServicesInfo();
        fileInfoList = new ArrayList();
        uriStringList = new ArrayList();
        int count = data.getItemCount();
        if (count == 1) {
            ClipData.Item item = data.getItemAt(0);

            mShareType = "android.intent.action.SEND";
            if (item == null) {
                TransGateStateManager.getInstance().setIsAbleToOpenDoor(false);
                Log.e(TAG, "count = 1, but item is null");
            } else if (item.getText() != null) {
                getTextInfo(data);
                // 文本内容不携带文件信息
                fileInfoList = null;
            } else {
                if (item.getUri() != null) {
                    getSingleUriInfo(context, data, servicesInfo, uriStringList, fileInfoList);
                } else {
                    TransGateStateManager.getInstance().setIsAbleToOpenDoor(false);
                    Log.e(TAG, "count = 1, but text and uri is null");
                }
            }
        } else if (count > 1) {
            getUriListInfo(context, data, servicesInfo, uriStringList, fileInfoList, count);
        } else if (count <= 1) {
            TransGateStateManager.getInstance().setIsAbleToOpenDoor(false);
            Log.e(TAG, "count is null");
        }
        // The serialized content info takes mText, the file infos, the collected types and the
        // launching mode. For a URI clip mText stays null, because it was reset at the start.
        Gson gson = new Gson();
        ServicesInfo.ContentInfo contentInfo = servicesInfo.setContentInfo(mText, fileInfoList, mTotalContentType,
                launchingMode);
        Log.i(TAG, "mContentType: " + mContentType + ", mTotalContentType: " + mTotalContentType + ", mShareType: "
                + mShareType);
        mContentInfo = gson.toJson(contentInfo);
    }

    /**
     * Orders dock items so that the user's selected services come first, in selection order, then
     * appends the remaining items in their original order, and passes the result through
     * getDisplayedService. Selected services found in appIdMap reuse the existing item. Those not
     * found are built from the cache (a supported service, the collect center when appIdMap is
     * empty, or a placeholder) and their ids are recorded in mExtraAddedService. Every selected or
     * built item is marked pinned. With no selection, the lists are only cleared and the display
     * filter runs on the input as it is.
     */
    public List resortDockItemInfoList(Context context, List dockItems, Map appIdMap) {
        List selectData = HispInfoManager.queryCustomSelectedData(context);
        List resortDockItemList = new ArrayList();
        mPingServiceId.clear();
        mSelectDockItemList.clear();
        mExtraAddedService.clear();
        if (selectData == null || selectData.isEmpty()) {
            Log.i(TAG, "SelectServiceList is null or empty");
            return getDisplayedService(context, dockItems);
        }

        mSelectServiceNumber = selectData.size();
        for (HispLocalIconInfo info : (List<HispLocalIconInfo>) selectData) {
            if (info == null) {
                continue;
            }
            mPingServiceId.add(info.getServiceId());
            Log.i(TAG, "selectData serviceId: " + info.getServiceId());
            // appIdMap values are positions in dockItems, recorded by createDockItemInfos as items
            // were accepted.
            Integer pos = (Integer) appIdMap.get(info.getServiceId());
            if (pos != null) {
                DockItemInfo itemInfo = (DockItemInfo) dockItems.get(pos);
                if (itemInfo != null) {
                    itemInfo.setIsPinged(true);
                    resortDockItemList.add(itemInfo);
                }
            } else {
                DockItemInfo itemInfo = null;
                mExtraAddedService.add(info.getServiceId());
                Drawable icon = Drawable.createFromPath(info.getLocalPath());
                itemInfo = createSupportedService(context, info);
                DockItemInfo collectCenterItem = null;
                if (appIdMap.isEmpty() && "com.hihonor.collectcenter".equals(info.getPackageName())) {
                    Log.i(TAG,
                            "add available collect service, when appIdMap is null, but selectData has collect service");
                    collectCenterItem = getDefaultCollectCenterService(context);
                }
                if (collectCenterItem != null) {
                    itemInfo = collectCenterItem;
                } else if (itemInfo != null) {
                    Log.i(TAG, "set select hispInfo: " + info.getActivityName());
                } else if (icon != null) {
                    AppClipInfo appClipInfo = new AppClipInfo();
                    appClipInfo.appClipId = info.getServiceId();
                    itemInfo = new DockItemInfo(info.getServiceName(), icon, 0, null, appClipInfo, null, false);
                } else {
                    Log.i(TAG, "icon is null");
                }
                Log.i(TAG, "anther Intent packageName: " + info.getServiceName());
                if (itemInfo != null) {
                    itemInfo.setIsPinged(true);
                    resortDockItemList.add(itemInfo);
                }
            }
            // Every non-null selected id is recorded, even one that produced no item. The append
            // loop below uses these ids to skip the item already placed first, and
            // getDisplayedService uses them to keep a selected service that is unavailable.
            mSelectDockItemList.add(info.getServiceId());
        }
        for (Object info : dockItems) {
            if (!mSelectDockItemList.contains(((DockItemInfo) info).getAppClipInfo().appClipId)) {
                resortDockItemList.add((DockItemInfo) info);
            }
        }
        return getDisplayedService(context, resortDockItemList);
    }
}
