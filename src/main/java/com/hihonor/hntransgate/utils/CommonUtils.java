/*
 * Static helpers for the portal: they read device traits (tablet, sales region, fold and display
 * state) from system properties, and feature switches from Settings and cloud config files. They
 * also inspect visible tasks by reflection to detect split-screen and free-form windows, decide
 * whether a dock item's deep link or activity can still be launched, and build JSON exposure data
 * for dock items. Drag features go through View and ClipData methods resolved by reflection once
 * in the static initializer. Shared state is held in static caches: the trace ID, lazily computed
 * capability flags, the PC Launcher flag kept current by a content observer between
 * initPcLauncherState and uninitPcLauncherState, and the UI agent ability that
 * getDeviceUiAgentAbility fills in asynchronously.
 */
package com.hihonor.hntransgate.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.hncontentrecognizer.IHnContentRecognizerManagerService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonObject;
import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.android.app.HnSplitScreenManagerEx;
import com.hihonor.android.appclip.extraInfo.deeplink.DeepLinkInfo;
import com.hihonor.android.appclip.extraInfo.deeplink.NativeAppLink;
import com.hihonor.android.content.pm.PackageManagerEx;
import com.hihonor.android.content.pm.UserInfoEx;
import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.os.UserManagerEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.provider.SettingsEx;
import com.hihonor.android.view.WindowManagerEx;
import com.hihonor.awareness.client.AwarenessClient;
import com.hihonor.awareness.client.serviceInterface.AwarenessRequest;
import com.hihonor.awareness.client.serviceInterface.AwarenessSnapshot;
import com.hihonor.awareness.client.serviceInterface.SnapshotResponse;
import com.hihonor.awareness.client.serviceInterface.SnapshotRspListener;
import com.hihonor.awareness.client.serviceInterface.WorkingEvent;
import com.hihonor.awareness.client.serviceInterface.WorkingEventListener;
import com.hihonor.hnmagicportal.R;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.iconcache.LanguageUtils;
import com.hihonor.hntransgate.ui.settings.adapter.DragAppController;
import com.hihonor.hntransgate.ui.settings.utils.UiUtils;
import com.hihonor.hntransgate.ui.view.dock.DockItemAdapter;
import com.hihonor.hntransgate.ui.view.dock.DockItemInfo;
import com.hihonor.hntransgate.ui.view.dock.DockViewOperator;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common Utils class
 *
 */
public abstract class CommonUtils {
    /**
     * Whether the device is a tablet
     */
    public static final boolean IS_TABLET =
            "tablet".equals(SystemPropertiesEx.get("ro.build.characteristics", "default"));
    // trace ID
    private static String sTraceID;
    /**
     * Cached PC Launcher mode state
     */
    private static volatile Boolean sIsPcLauncherCache = false;
    /**
     * Observer for the desktop mode setting, non-null only between initPcLauncherState and
     * uninitPcLauncherState; clearing it on uninit lets a later init register a fresh observer
     * instead of skipping registration.
     */
    private static ContentObserver sPcLauncherObserver = null;
    /**
     * True whenever the region property is not "CN" (compared case-insensitively), including when
     * the property is unset, so an empty region counts as oversea and this flag and
     * IS_CHINA_VERSION are always exact opposites.
     */
    private static final boolean IS_OVERSEA_VERSION = !Locale.CHINA.getCountry()
            .equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region"));
    /**
     * Same comparison as IS_OVERSEA_VERSION without the negation; the two constants are evaluated
     * once when the class loads and never change afterwards.
     */
    private static final boolean IS_CHINA_VERSION = Locale.CHINA.getCountry()
            .equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region"));
    /**
     * Matches the region values "eu" or "eea" in any case; it is independent of the other two
     * flags, so a European build is also reported as oversea.
     */
    private static final boolean IS_EUROPE_VERSION =
            "eu".equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region"))
                    || "eea".equalsIgnoreCase(SystemPropertiesEx.get("ro.product.locale.region"));
    /**
     * Three states: "INIT" before any query, then "TRUE" or "FALSE" once getDeviceUiAgentAbility
     * or its snapshot callback decides; volatile because the callback of the awareness request can
     * write it from a thread other than the caller's.
     */
    private static volatile String mDeviceUiAgentAbility = "INIT";
    /**
     * Defaults to true so that, until initCcmSupportUiAgent has read the setting, the UI agent is
     * treated as allowed by configuration.
     */
    private static volatile boolean mIsCcmSupportUiAgent = true;
    /**
     * Becomes true only after a successful settings read; a call with a null context leaves it
     * false, so the next caller retries the read.
     */
    private static boolean mHasCcmUiAgentInitialized = false;
    /**
     * Tri-state cache for getSupportSmartCirculation: -1 means not read yet, 1 supported, 0
     * unsupported; if the config read throws it stays -1, so the next call retries and the current
     * one reports support.
     */
    public static int sMagicGateSupport = -1;
    /**
     * Null until isSupportLivePhotoDrag runs once; after that the computed value, including false
     * from a failed query, is returned without asking the service again.
     */
    public static Boolean sIsSupportLivePhotoDrag = null;
    /**
     * Same lazy cache scheme as the live photo flag, filled by isSupportGifDrag.
     */
    private static Boolean sIsSupportGifDrag = null;
    /**
     * Plain static flag with no synchronization; only the setter and getter at the end of the
     * class touch it.
     */
    private static boolean mHasAtomicMagicPortalActivityCreated = false;

    /**
     * curve screen property
     */
    public static String sCurveProp;

    /**
     * Reflective handles resolved once in the static block; they share one try, so if an earlier
     * lookup fails every later field stays null, and each caller checks for null before invoking.
     */
    public static Method sEnableScaleMethod;
    public static Method sSetDismissPosMethod;
    public static Method sGetDragTouchPoint;
    public static Method sShrinkScaleMethod;

    static {
        try {
            // Looked up with the boxed Boolean parameter type, so invoke with a primitive boolean
            // works through autoboxing; a method declared with a primitive parameter would not
            // match here.
            sEnableScaleMethod = View.class.getMethod("setScaleEnabled", Boolean.class);
            sEnableScaleMethod.setAccessible(true);
            sSetDismissPosMethod = View.class.getMethod("setCurDragViewLocation", PointF.class);
            sSetDismissPosMethod.setAccessible(true);
            sGetDragTouchPoint = ClipData.class.getMethod("getDragTouchPoint");
            sGetDragTouchPoint.setAccessible(true);
            sShrinkScaleMethod = ClipData.class.getMethod("getShrinkScale");
            sShrinkScaleMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // Only logs; the remaining handles stay null and the drag helpers that use them then
            // return their fallback values.
            Log.e("CommonUtils", "NoSuchMethodException");
        }
    }

    /**
     * The add window flag
     *
     * @param layoutParams The layout param
     * @param flagName     The flag name
     */
    public static void addWindowFlag(WindowManagerEx.LayoutParamsEx layoutParams, String flagName) {
        // Resolves a public constant of LayoutParamsEx by its name at run time and ORs its value
        // into the window's extra flags, so callers can request flags the compile-time SDK may
        // lack.
        int flag;
        if (layoutParams == null || flagName == null) {
            return;
        }
        try {
            Field field = WindowManagerEx.LayoutParamsEx.class.getField(flagName);
            // Reading with a null receiver treats the field as static; the int value is passed
            // unchanged to addHwFlags.
            flag = field.getInt(null);
            layoutParams.addHwFlags(flag);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            // A flag name missing from the framework leaves the layout params untouched; the
            // failure is only logged.
            Log.e("CommonUtils", "can not find windowFlag from fwk");
        }
    }

    /**
     * Each constant pairs a drag media MIME type with the notification text, the Secure setting
     * that records whether its guide was shown, the Global setting holding its drag switch, and a
     * toast type id.
     */
    public enum MotionType {
        GIF("image/gif", R.string.notify_drag_gif,
                "gif_guide_show_flag",
                "gif_drag_switch", 8),
        LIVE_PHOTO("image/livephoto", R.string.notify_drag_live_photo,
                "live_photo_guide_show_flag",
                "live_photo_drag_switch", 9);

        /**
         * The MIME type getMotionType matches against a ClipDescription; the other fields are read
         * by the guide and switch helpers through showFlagName and dragSwitchName.
         */
        public final String mimeType;
        public final int notifyTextId;
        public final String showFlagName;
        public final String dragSwitchName;
        public final int toastTypeId;

        MotionType(String mimeType, int notifyTextId, String showFlagName,
                String dragSwitchName, int toastTypeId) {
            this.mimeType = mimeType;
            this.notifyTextId = notifyTextId;
            this.showFlagName = showFlagName;
            this.dragSwitchName = dragSwitchName;
            this.toastTypeId = toastTypeId;
        }
    }

    /**
     * check deeplink, if application exists, but activity not exists, return false
     *
     * @param context   The context
     * @param packageName The packageName
     * @param uri The uri
     * @param resolveActivity Whether to obtain the Activity to resolve the action
     * @param serviceId The serviceId
     * @return bool return
     */
    public static boolean checkDeeplink(Context context, String packageName, Uri uri,
                                        boolean resolveActivity, String serviceId) {
        // Returns false for a missing context, package or uri; serviceId is only carried into log
        // lines so failures can be traced to a dock service.
        if (context == null || TextUtils.isEmpty(packageName) || uri == null) {
            Log.w("CommonUtils", "checkDeeplink failed, param error, serviceId: " + serviceId);
            return false;
        }
        // The install check comes first, so a missing app short-circuits before any intent
        // resolution is attempted.
        if (!HispInfoManager.isAppInstalled(context, packageName)) {
            return false;
        }
        // A VIEW intent pinned to the package only resolves to activities inside that package, so
        // another app that could open the uri does not count.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(packageName);

        PackageManager manager = context.getPackageManager();
        boolean isAvailable;
        // resolveActivity asks for the single best match; the alternative branch lists all
        // matching activities with the flags value passed as is and accepts any non-empty list.
        if (resolveActivity) {
            isAvailable = intent.resolveActivity(manager) != null;
        } else {
            List<ResolveInfo> infos = manager.queryIntentActivities(intent, 512);
            isAvailable = infos != null && !infos.isEmpty();
        }
        if (!isAvailable) {
            Log.w("CommonUtils", "checkDeeplink, unavailable, serviceId: " + serviceId);
        }
        return isAvailable;
    }

    /**
     * translate string to float
     *
     * @param floatString the floatString
     * @return the float Value
     */
    public static float string2Float(String floatString) {
        // Delegates with 0.0F as the fallback, so "abc", an empty string and null all yield 0.0.
        return string2Float(floatString, 0.0F);
    }

    /**
     * translate string to float
     *
     * @param floatString the floatString
     * @param defValue the default Value
     * @return the float Value
     */
    private static float string2Float(String floatString, float defValue) {
        // Float.parseFloat trims surrounding whitespace, so " 2.5" gives 2.5; a null input makes
        // it throw NullPointerException, which the catch maps to defValue together with malformed
        // text.
        float retValue;
        try {
            retValue = Float.parseFloat(floatString);
        } catch (NumberFormatException | NullPointerException e) {
            Log.e("CommonUtils", "string2Float NumberFormatException");
            retValue = defValue;
        }
        return retValue;
    }

    /**
     * Check whether animations are disabled by the accessibility or developer settings
     *
     * @param context the context
     * @return the judge Result
     */
    public static boolean isDisableAnim(Context context) {
        if (context == null) {
            Log.e("CommonUtils", "isDisableAnim context is null");
            return false;
        }
        // A missing system setting counts as 1 (effects on), and a missing global duration scale
        // counts as 1.0.
        int accessibilityAnim = Settings.System.getInt(
                context.getContentResolver(), "advanced_visual_effect", 1);
        float developAnim = Settings.Global.getFloat(
                context.getContentResolver(), "animator_duration_scale", 1.0f);
        // Either switch at zero disables animation; a scale of 0.5 only shortens animations and
        // still returns false.
        if (accessibilityAnim == 0 || developAnim == 0) {
            Log.w("CommonUtils",
                    "accessibilityAnim = " + accessibilityAnim + " developAnim = " + developAnim);
            return true;
        }
        return false;
    }

    /**
     * Indicates whether the lock screen is in the foreground
     *
     * @param context the context
     * @return the judge result
     */
    public static boolean isKeyguardLocked(Context context) {
        if (context == null) {
            Log.e("CommonUtils", "isKeyguardLocked,context == null");
            return false;
        }
        // A missing KeyguardManager is treated as unlocked rather than failing.
        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    /**
     * The get network state in china version state
     *
     * @param context Context
     * @return The network state in china version state
     */
    public static boolean getNetWorkStateInChinaVersion(Context context) {
        // On oversea builds the network is not checked at all and the method reports connected;
        // only non-oversea builds query connectivity.
        if (isOverseaVersion()) {
            Log.i("CommonUtils", "isOverseaVersion");
            return true;
        }

        if (context == null) {
            return false;
        }
        // A null context has already returned false above, so getNetWorkState always receives a
        // non-null context here.
        boolean isConnected = getNetWorkState(context);
        Log.i("CommonUtils", "getNetWorkStateInChinaVersion:" + isConnected);
        return isConnected;
    }

    /**
     * The get the current network state
     *
     * @param context The context
     * @return The current network state
     */
    private static boolean getNetWorkState(Context context) {
        // Connected means at least one network of any type reports the CONNECTED state; a null or
        // empty list of networks gives false.
        ConnectivityManager connectmanager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectmanager == null) {
            return false;
        }
        NetworkInfo[] infos = connectmanager.getAllNetworkInfo();
        if (infos != null && infos.length > 0) {
            // Returns on the first connected entry; the order of the array does not matter for the
            // result.
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * the function to compare the application's versions
     *
     * @param context the context
     * @param packageName the packageName
     * @param toVersion  the toVersion
     * @param defValue the defValue
     * @return whether the installed version is at least toVersion, defValue if it is unknown
     */
    public static boolean checkVersion(Context context, String packageName,
                                       long toVersion, boolean defValue) {
        // Returns defValue rather than false for bad arguments or a missing package, so the caller
        // chooses how an unknown version is treated.
        if (context == null || TextUtils.isEmpty(packageName)) {
            Log.w("CommonUtils", "checkVersion, param error, defVal: " + defValue);
            return defValue;
        }
        PackageManager manager = context.getPackageManager();
        try {
            // The flags value is passed to the package manager as is; a null PackageInfo is
            // treated like a missing package.
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 16384);
            if (packageInfo == null) {
                return defValue;
            }
            Log.i("CommonUtils", "package: " + packageName + ", version: "
                    + packageInfo.getLongVersionCode());
            // Inclusive comparison: installed version 120 with toVersion 120 or 100 gives true,
            // with toVersion 121 gives false.
            return packageInfo.getLongVersionCode() >= toVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("CommonUtils", packageName + " not found, defVal: " + defValue);
            return defValue;
        }
    }

    /**
     * Create a trace ID prefixed with the business type.
     *
     * @param businessType Service type
     */
    public static void createTraceId(String businessType) {
        // An empty business type leaves any earlier trace ID in place instead of clearing it.
        Log.w("CommonUtils", "createTraceId businessType:" + businessType);
        if (TextUtils.isEmpty(businessType)) {
            return;
        }
        // The ID is the business type followed directly by a random UUID string with no separator,
        // for example a type "drag" yields "drag" plus 36 UUID characters.
        sTraceID = businessType + UUID.randomUUID();
        Log.w("CommonUtils", "createTraceId sTraceID: " + sTraceID);
    }

    /**
     * The assignment expression evaluates to null, so this always returns null; getsTraceID then
     * reports an empty string until a new ID is created.
     */
    public static String resetTraceID() {
        return sTraceID = null;
    }

    /**
     * Check whether the last char of the string is '-'
     *
     * @param str The str
     * @return The bool result
     */
    public static boolean checkLastCharIsLine(String str) {
        // The space default makes null or empty input return false without indexing into the
        // string.
        char lastChar = ' ';
        if (!TextUtils.isEmpty(str)) {
            lastChar = str.charAt(str.length() - 1);
        }
        return lastChar == '-';
    }

    /**
     * checkIsWrapLanguages
     *
     * @param str str
     * @return bool result
     */
    public static boolean checkIsWrapLanguages(String str) {
        // Looks only at the final character; an empty or null string returns false.
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        char[] chars = str.toCharArray();
        // True when the last character falls outside every no-wrap range, for example "abc" ends
        // in 'c' and gives true.
        return !isNoWrapLanguages(chars[chars.length - 1]);
    }

    /**
     * LanguagesKind
     *
     * @param c char
     * @return Bool result
     */
    private static boolean isNoWrapLanguages(char c) {
        // Tests the character against fixed inclusive ranges; the second and third share a lower
        // bound, so together they cover everything from 0x301c to 0xd7a3.
        return isChinese(c)
                || (c >= (char) 0x301c && c <= (char) 0x9f62)
                || (c >= (char) 0x301c && c <= (char) 0xd7a3)
                || (c >= (char) 0x0e00 && c <= (char) 0x0e7f)
                || (c >= (char) 0x1780 && c <= (char) 0x17ff);
    }

    /**
     * Determine if it is a Chinese character.
     *
     * @param c char
     * @return return true and false
     */
    public static boolean isChinese(char c) {
        // Inclusive range from 0x4E00 to 0x9F9F; characters outside it, including other
        // ideographs, return false.
        return c >= 0x4E00 && c <= 0x9F9F;
    }

    /**
     * convert unit from dp to px
     *
     * @param context The context
     * @param dpValue The dpValue
     * @return px value
     */
    public static int dp2Px(Context context, float dpValue) {
        // Uses the context's display density and rounds to the nearest pixel, for example 16 dp at
        // density 2.75 gives 44 px; a null context gives 0.
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return Math.round(dpValue * metrics.density);
    }

    /**
     * dp转换成px,用系统资源
     *
     * @param dp dimension
     * @return pix
     */
    public static int dp2pxWithSystemRes(float dp) {
        // Uses the system-wide display metrics rather than the app's resources, then adds 0.5 and
        // truncates, so 1.5 dp at density 3.0 becomes 4.5 + 0.5 = 5 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Finish the activity, logging any exception thrown
     *
     * @param activity The activity
     */
    public static void finishActivity(Activity activity) {
        // Any exception from finish is logged and swallowed, so callers can call this at any point
        // of teardown without wrapping it.
        Log.i("CommonUtils", "finishActivity");
        if (activity == null) {
            Log.e("CommonUtils", "Activity is null. so return");
            return;
        }
        try {
            activity.finish();
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e("CommonUtils", "ActivityNotFoundException or SecurityException");
        } catch (Exception e) {
            Log.e("CommonUtils", "New CodeX catch Exception for backstopping");
        }
    }

    /**
     * get the top safe inset of the display cutout
     *
     * @param context The context
     * @return height
     */
    public static int getInsetsHeight(Context context) {
        // Returns the top safe inset of the display cutout in pixels, or 0 when the window
        // manager, its insets or the cutout are unavailable; a device without a cutout therefore
        // yields 0.
        int height = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        String errLog = "";
        if (windowManager != null && windowManager.getCurrentWindowMetrics() != null) {
            WindowInsets windowInsets = windowManager.getCurrentWindowMetrics().getWindowInsets();
            if (windowInsets != null && windowInsets.getDisplayCutout() != null) {
                height = windowInsets.getDisplayCutout().getSafeInsetTop();
                Log.i("CommonUtils", "getInsetsHeight is " + height);
                return height;
            }
            errLog = "mInsetHeight get error";
        } else {
            errLog = "windowInsets get error";
        }
        // Both failure branches fall through to the same error log and return the initial 0.
        Log.e("CommonUtils", errLog);

        return height;
    }

    /**
     * check user is current user
     *
     * @return boolean
     */
    public static boolean checkUser() {
        // The user id is derived from this process's uid and compared with the foreground user, so
        // an instance running for a background user returns false.
        int uid = android.os.Process.myUid();
        int userId = UserHandleEx.getUserId(uid);
        int currentUserId = ActivityManagerEx.getCurrentUser();
        if (currentUserId != userId) {
            Log.w("CommonUtils",
                    "checkUser, not current user, userId: " + userId
                            + ", currentUserId: " + currentUserId);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rounding as dp2Px but with caller-supplied metrics, for example 10 dp at density 2.0
     * gives 20 px.
     */
    public static int pxFromDp(float dp, DisplayMetrics display) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, display));
    }

    /**
     * Determine the device status
     * 0: The phone is in portrait mode
     * 1: The phone is in landscape mode
     * 2: the foldable device is expanded in portrait orientation
     * 3: the foldable device is expanded in landscape orientation
     * 4: The tablet is in portrait mode
     * 5: The tablet is in landscape mode
     *
     * @param resources The resources
     * @return int value
     */
    public static int getDeviceState(Resources resources) {
        // Null resources are reported as phone portrait (0), which is also the result for an
        // undefined orientation.
        if (resources == null) {
            return 0;
        }
        Configuration config = resources.getConfiguration();
        int orientation = config.orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // An expanded foldable (display mode 1, the check isFoldExpandState also uses)
                // takes precedence over the tablet flag, so a landscape expanded foldable yields 3
                // even if the tablet flag is set.
                if (HwFoldScreenManagerEx.isFoldable() && HwFoldScreenManagerEx.getDisplayMode()
                        == 1) {
                    return 2;
                } else if (TransGateConstants.isTable) {
                    return 4;
                }
                return 0;
            // The landscape branch mirrors the portrait one with values 3, 5 and 1.
            case Configuration.ORIENTATION_LANDSCAPE:
                if (HwFoldScreenManagerEx.isFoldable() && HwFoldScreenManagerEx.getDisplayMode()
                        == 1) {
                    return 3;
                } else if (TransGateConstants.isTable) {
                    return 5;
                }
                return 1;
            default:
        }
        return 0;
    }

    /**
     * Obtain the list of concurrent package names
     *
     * @return Concurrent package name
     */
    public static Set getMultiWindowPackageNames() {
        // Collects the package names of visible tasks that are in split-screen, using the base
        // activity of each task; duplicates collapse in the set, and the set is empty when the
        // multi-window feature flag is off.
        Set<String> multiWindowPackageNames = new HashSet<>();

        if (TransGateConstants.IS_HW_MULTIWINDOW_SUPPORTED) {
            List<ActivityManager.RunningTaskInfo> runningTasks =
                    ActivityManagerEx.getVisibleTasks();
            if (runningTasks == null) {
                return multiWindowPackageNames;
            }
            for (ActivityManager.RunningTaskInfo runningTask : runningTasks) {
                if (runningTask == null) {
                    continue;
                }
                try {
                    // windowMode is read from the superclass of the task object by reflection, so
                    // a task object whose superclass is null is skipped.
                    if (runningTask.getClass().getSuperclass() == null) {
                        continue;
                    }
                    Class clazz = runningTask.getClass().getSuperclass();
                    Field field = clazz.getDeclaredField("windowMode");
                    if (field == null) {
                        continue;
                    }

                    // On the newer API level a task counts only when its window mode is 6 and its
                    // hasAdjacentTask field is true; on older levels window modes 100 and 101
                    // count.
                    int windowMode = field.getInt(runningTask);
                    ComponentName topActivity;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        if (windowMode == 6) {
                            Field adjacentField =
                                    clazz.getDeclaredField("hasAdjacentTask");
                            boolean hasAdjacentTask = adjacentField.getBoolean(runningTask);
                            if (hasAdjacentTask && runningTask.baseActivity != null) {
                                topActivity = runningTask.baseActivity;
                            } else {
                                // A mode 6 task without an adjacent task or without a base
                                // activity is skipped rather than recorded.
                                continue;
                            }
                        } else {
                            continue;
                        }
                    } else if ((windowMode == 100
                            || windowMode == 101)
                            && runningTask.baseActivity != null) { // 100 and 101 is split screen windowing Mode.
                        topActivity = runningTask.baseActivity;
                    } else {
                        continue;
                    }
                    // Records the base activity's package, even though the variable is named
                    // topActivity.
                    multiWindowPackageNames.add(topActivity.getPackageName());
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    Log.e("CommonUtils",
                            "isInMultiWindowModeNew -> NoSuchField or IllegalAccess Exception.");
                }
            }
        }

        return multiWindowPackageNames;
    }

    /**
     * Fills metrics from the default display of the window manager; callers must pass a non-null
     * context because nothing here checks it.
     */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * get app name by packageName
     *
     * @param context The context
     * @param packageName packageName
     * @return appName
     */
    public static String getAppNameByPackageName(Context context, String packageName) {
        // Returns the application label of the given package, or an empty string when the context
        // or package manager is missing or the package is not installed.
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                    CharSequence charSequence = pm.getApplicationLabel(applicationInfo);
                    return charSequence.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("CommonUtils", "getAppNameByPackageName NameNotFoundException. packageName"
                        + packageName);
            }
        }

        return "";
    }

    /**
     * get real screen height. If there is nav bar, status bar, it is the heigh with nav bar and
     * status bar.
     *
     * @param context The context
     * @return The real screen height
     */
    public static int getRealScreenHeight(Context context) {
        // Uses the default display's metrics, which include the system bars, unlike
        // getScreenHeight.
        if (context == null) {
            Log.e("CommonUtils", "getRealScreenHeight context == null");
            return 0;
        }
        return getDisplayMetrics(context).heightPixels;
    }

    /**
     * get the screen height without the navigation bar and display cutout insets
     *
     * @param context The context
     * @return The screen height
     */
    public static int getScreenHeight(Context context) {
        // Subtracts navigation bar and cutout insets from the current window bounds, for example a
        // height of 2400 with an 80 px top cutout and a 100 px bottom bar gives 2220.
        if (context == null) {
            return 0;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
        // Insets are taken ignoring visibility, so a temporarily hidden navigation bar is still
        // subtracted.
        Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(
                WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
        return windowMetrics.getBounds().height() - insets.top - insets.bottom;
    }

    /**
     * get the width of the current window
     *
     * @param context The context
     * @return The screen width
     */
    public static int getScreenWidth(Context context) {
        // Width of the current window bounds including any insets; only a null context is handled.
        if (context == null) {
            return 0;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getCurrentWindowMetrics().getBounds().width();
    }

    /**
     * get phone navigationBar height
     *
     * @param context The context
     * @return int
     */
    public static int getNavigationBarHeight(Context context) {
        // Returns 0 when gesture navigation is on, otherwise the system dimension named
        // navigation_bar_height, or 0 when that resource does not exist.
        if (context == null) {
            Log.d("CommonUtils", "getNavigationBarHeight: context is null");
            return 0;
        }
        int defValue = 0;
        Resources res = context.getResources();
        if (res == null) {
            Log.d("CommonUtils", "getNavigationBarHeight: resources is null");
            return defValue;
        }
        if (isGestureNavigationEnable(context)) { // If the gesture navigation bar is in use, return
            // 0.
            return defValue;
        }
        // The id is looked up by name in the android package; a result of 0 means not found and
        // keeps the default.
        int resId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resId > 0) {
            defValue = res.getDimensionPixelSize(resId);
        }
        return defValue;
    }

    /**
     * get phone status bar height
     *
     * @param context The context
     * @return status bar height
     */
    public static int getStatusBarHeight(Context context) {
        // Reads the system dimension named status_bar_height, returning 0 when the context,
        // resources or resource id are missing.
        if (context == null) {
            Log.d("CommonUtils", "getStatusBarHeight: context is null");
            return 0;
        }
        int defValue = 0;
        Resources res = context.getResources();
        if (res == null) {
            Log.d("CommonUtils", "getStatusBarHeight: resources is null");
            return defValue;
        }
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            defValue = res.getDimensionPixelSize(resId);
        }
        return defValue;
    }

    /**
     * get the full screen height of the current screen
     *
     * @param context The context
     * @return the full screen height of the current screen
     */
    public static int getFullScreenHeight(Context context) {
        // Metrics of the default display, the same value getRealScreenHeight returns, but without
        // its null check.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    /**
     * Check whether the fold screen is fully expanded
     *
     * @return Is fully expanded
     */
    public static boolean isFoldExpandState() {
        // Display mode 1 is the value this class treats as fully expanded throughout.
        return HwFoldScreenManagerEx.getDisplayMode() == 1;
    }

    /**
     * Check whether the device is foldable and fully expanded
     *
     * @return Is foldable and fully expanded
     */
    public static boolean isFoldScreen() {
        // Combines the foldable check with the same display mode test as isFoldExpandState.
        return HwFoldScreenManagerEx.isFoldable() && isFullScreenMode();
    }

    /**
     * Whether it is a small folding screen
     *
     * @return Whether it is a small folding screen
     */
    public static boolean isSmallFoldScreen() {
        // Loads the fold manager class by name, creates an instance and calls getFoldScreenType
        // reflectively; a type of 2 counts as small fold, and any reflection failure returns
        // false.
        try {
            Class<?> clz = Class.forName("com.hihonor.android.fsm.FoldScreenManagerEx");
            Object foldScreenManager = clz.getDeclaredConstructor().newInstance();

            Method getFoldScreenType = clz.getDeclaredMethod("getFoldScreenType");
            Integer foldScreenType = (Integer) getFoldScreenType.invoke(foldScreenManager);
            // The null check guards a reflective call that returned no value before unboxing.
            return foldScreenType != null && foldScreenType == 2;
        } catch (ClassNotFoundException | InvocationTargetException
                 | IllegalAccessException | InstantiationException
                 | NoSuchMethodException e) {
            Log.w("CommonUtils", "isSmallFoldScreen failed: " + e);
        }
        return false;
    }

    /**
     * Check if it is currently in a floating window state
     *
     * @return Is it in a floating window state
     */
    public static boolean isFreeFormWindowState() {
        // Scans visible tasks and returns true as soon as one reports window mode 102; a null task
        // list or a failed reflection read leaves the result false.
        List<ActivityManager.RunningTaskInfo> runningTasks =
                ActivityManagerEx.getVisibleTasks();
        if (runningTasks == null) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo runningTask : runningTasks) {
            if (runningTask == null) {
                continue;
            }
            try {
                if (runningTask.getClass().getSuperclass() == null) {
                    continue;
                }
                Class clazz = runningTask.getClass().getSuperclass();
                Field field = clazz.getDeclaredField("windowMode");
                if (field == null) {
                    continue;
                }

                int windowMode = field.getInt(runningTask);
                if (windowMode
                        == 102) { // 102 is the free-form windowing mode
                    return true;
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.e("CommonUtils",
                        "isFreeFormWindowState -> NoSuchField or IllegalAccess Exception.");
            }
        }
        return false;
    }

    /**
     * getTopActivityTaskNameFullScreen
     *
     * @return The top activity task name full screen
     */
    public static String getTopActivityTaskNameFullScreen() {
        // Returns the top activity package of the first visible task whose window mode is 1 or
        // 103, reading the field through the public field lookup on RunningTaskInfo.
        final List<ActivityManager.RunningTaskInfo> runningTasks =
                ActivityManagerEx.getVisibleTasks();
        if (runningTasks == null) {
            return null;
        }
        for (ActivityManager.RunningTaskInfo runningTask : runningTasks) {
            try {
                Field field = ActivityManager.RunningTaskInfo.class.getField("windowMode");
                if (field.getInt(runningTask) != 1
                        && field.getInt(runningTask) != 103) {
                    // Tasks in other window modes are skipped, so split-screen or floating tasks
                    // never produce the result.
                    continue;
                }
                ComponentName topActivity = runningTask.topActivity;
                if (topActivity != null) {
                    return topActivity.getPackageName();
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.e("CommonUtils", "get Exception " + e.getMessage());
            }
        }

        // When no visible task qualifies, falls back to the package of the last resumed activity;
        // a null visible task list returns null before reaching this.
        return ActivityManagerEx.getLastResumedActivity().packageName;
    }

    /**
     * getServiceList
     *
     * @return List of service ids
     */
    public static List getServiceList() {
        // Returns an empty list on oversea builds, when the isSupportHos check passes, or when the
        // cloud config has no value for the key.
        List serviceIdList = new ArrayList<String>();
        if (isOverseaVersion() || HispInfoManager.isSupportHos()) {
            return serviceIdList;
        }

        String key = "support_service_id";
        String jsonStr =
                HwCfgFilePolicy.getCloudCfgListValue("/magicgate/", key);
        if (TextUtils.isEmpty(jsonStr)) {
            return serviceIdList;
        }
        try {
            // Expects an object such as {"support_service_id":["a","b"]}; ids added before a parse
            // error stay in the returned list.
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
                serviceIdList.add((String) jsonArray.get(i));
            }
        } catch (JSONException e) {
            Log.e("CommonUtils", "Json parsing failed.");
        }
        return serviceIdList;
    }

    /**
     * getSupportLongPressOpenDoor
     *
     * @return Support long press to open the door
     */
    public static boolean getSupportLongPressOpenDoor() {
        // A null context makes the overload below use the cached PC Launcher state instead of
        // reading settings.
        return getSupportLongPressOpenDoor(null);
    }

    /**
     * getSupportLongPressOpenDoor with context
     *
     * @param context Context for checking PC Launcher mode
     * @return Support long press open door
     */
    public static boolean getSupportLongPressOpenDoor(Context context) {
        // On tablets, PC Launcher mode disables long press before the cloud config is consulted;
        // other devices go straight to the config.
        if (IS_TABLET) {
            boolean isPcLauncher = (context != null)
                    ? isPcLauncherMode(context)
                    : isPcLauncherMode();
            if (isPcLauncher) {
                Log.i("CommonUtils", "getSupportLongPressOpenDoor: "
                        + "PC Launcher mode, not support");
                return false;
            }
        }

        try {
            // The config defaults to true when the key is absent; an exception while reading
            // reports unsupported.
            boolean isCfgSupport =
                    HwCfgFilePolicy.getCloudCfgBoolValue("/magicgate/",
                    "longpress_is_support", true);
            Log.i("CommonUtils",
                    "getSupportLongPressOpenDoor is " + isCfgSupport);
            return isCfgSupport;
        } catch (Exception e) {
            Log.e("CommonUtils", "error in getSupportLongPressOpenDoor");
            return false;
        }
    }

    /**
     * judge whether smart circulation is supported by the cloud config, cached after the first read
     *
     * @return is support smart cycle parse from json
     */
    public static boolean getSupportSmartCirculation() {
        // Reads the cloud config only while the cache is -1; once 0 or 1 is stored, later calls
        // return without touching the config.
        if (sMagicGateSupport == -1) {
            try {
                boolean isCfgSupport = HwCfgFilePolicy.getCloudCfgBoolValue("/magicgate/",
                        "magicgate_is_support", true);
                sMagicGateSupport = isCfgSupport ? 1 : 0;
                Log.i("CommonUtils", "The getCloudCfgBoolValue is " + isCfgSupport
                        + " sMagicGateSupport: " + sMagicGateSupport);
            } catch (Exception e) {
                Log.e("CommonUtils", "error in getCloudCfgBoolValue");
            }
        }
        // Any value other than 0 counts as supported, including the -1 left by a failed read.
        return sMagicGateSupport != 0;
    }

    /**
     * getSupportContentRecognizer
     *
     * @return is Support ContentRecognizer parse from json
     */
    public static boolean getSupportContentRecognizer() {
        // Starts as true, so a failed config read reports the recognizer as supported, unlike most
        // neighbouring config readers.
        boolean isCfgSupport = true;
        try {
            isCfgSupport = HwCfgFilePolicy.getCloudCfgBoolValue("/magicgate/",
                    "is_support_content_recognizer", true);
            Log.i("CommonUtils", "content recognizer support:" + isCfgSupport);
        } catch (Exception e) {
            Log.e("CommonUtils", "error in getSupportContentRecognizer");
        }
        return isCfgSupport;
    }

    /**
     * judge is cv cloud feature by get CvCloudFlag
     *
     * @return true is supported
     */
    public static boolean isCVCloud() {
        // The config key is chosen by region; the default is false, and this read is not wrapped
        // in a try.
        String isCvCloudConfig = isOverseaVersion() ? "is_cv_cloud_ovs" : "is_cv_cloud_chn";
        boolean isCfgSupport = HwCfgFilePolicy.getCloudCfgBoolValue("/magicgate/",
                isCvCloudConfig, false);
        Log.i("CommonUtils", "isCVCloud is " + isCfgSupport);
        return isCfgSupport;
    }

    /**
     * The region-neutral key wins when true; otherwise the region-specific key decides, and any
     * exception returns false.
     */
    public static boolean isUseLlm() {
        try {
            boolean llmConfig = HwCfgFilePolicy.getCloudCfgBoolValue("/magicgate/",
                    "is_use_llm", false);
            if (llmConfig) {
                return true;
            }
            String cfgName = isOverseaVersion() ? "is_use_llm_ovs" : "is_use_llm_chn";
            boolean isCfgSupport = HwCfgFilePolicy.getCloudCfgBoolValue("/magicgate/",
                    cfgName, false);
            Log.i("CommonUtils", "isUseLlm is " + isCfgSupport);
            return isCfgSupport;
        } catch (Exception e) {
            Log.e("CommonUtils", "error in get isUseLlm");
            return false;
        }
    }

    /**
     * Oversea builds always return false without reading the config.
     */
    public static boolean isUseVlm() {
        try {
            if (isOverseaVersion()) {
                return false;
            }
            boolean isCfgSupport = HwCfgFilePolicy.getCloudCfgBoolValue("/magicgate/",
                    "is_use_vlm", false);
            Log.i("CommonUtils", "isUseVlm is " + isCfgSupport);
            return isCfgSupport;
        } catch (Exception e) {
            Log.e("CommonUtils", "error in get isUseVlm");
            return false;
        }
    }

    /**
     * Same structure as isUseVlm, with its own config key and a false default.
     */
    public static boolean isUseNluCloud() {
        try {
            if (isOverseaVersion()) {
                return false;
            }
            boolean isCfgSupport = HwCfgFilePolicy.getCloudCfgBoolValue("/magicgate/",
                    "is_use_nlu_cloud", false);
            Log.i("CommonUtils", "isUseNluCloud is " + isCfgSupport);
            return isCfgSupport;
        } catch (Exception e) {
            Log.e("CommonUtils", "error in get isUseNluCloud");
            return false;
        }
    }

    /**
     * getSupportMagicCircle
     *
     * @return boolean
     */
    public static boolean getSupportMagicCircle() {
        // Defaults to true when the key is absent but returns false if reading throws;
        // getAppPackVersionCode derives its value from this.
        try {
            boolean isCfgSupport = HwCfgFilePolicy.getCloudCfgBoolValue("/magicgate/",
                    "magiccircle_is_support", true);
            Log.i("CommonUtils", "getSupportMagicCircle is " + isCfgSupport);
            return isCfgSupport;
        } catch (Exception e) {
            Log.e("CommonUtils", "error in getSupportMagicCircle");
            return false;
        }
    }

    /**
     * getServiceIdList
     *
     * @param recyclerView recyclerView
     * @param top Top
     * @param bottom Bottom
     * @return Get serviceId list
     */
    public static String getServiceIdList(HwRecyclerView recyclerView, int top, int bottom) {
        // Requires the recycler's adapter to be a DockItemAdapter; any other adapter, or an empty
        // item list, returns an empty string.
        if (recyclerView == null) {
            Log.w("CommonUtils", "param hwRecyclerView is null");
            return "";
        }
        DockItemAdapter dockItemAdapter = null;
        if (recyclerView.getAdapter() instanceof DockItemAdapter) {
            dockItemAdapter = (DockItemAdapter) recyclerView.getAdapter();
        }
        if (dockItemAdapter == null) {
            Log.w("CommonUtils", "function getServiceIdList get adapter is null");
            return "";
        }
        // The last visible position decides which entries are marked shown; it is -1 when the
        // layout manager is not linear.
        int lastVisiblePosition = getViewLastVisiblePosition(recyclerView);
        List<DockItemInfo> dockItemInfoList = dockItemAdapter.getData();
        if (dockItemInfoList == null || dockItemInfoList.isEmpty()) {
            Log.w("CommonUtils", "function getServiceIdList param mDockItemInfos is null"
                    + " or size is 0");
            return "";
        }
        return getString(dockItemInfoList, top, bottom, lastVisiblePosition);
    }

    /**
     * function for getting information on the position based on the tag result.
     *
     * @param dockViewOperator operator
     * @param top Top
     * @param bottom Bottom
     * @return Get serviceId list
     */
    public static String getServiceIdList(DockViewOperator dockViewOperator, int top, int bottom) {
        // Same output as the recycler overload, but the item list comes from the operator rather
        // than the adapter.
        if (dockViewOperator == null) {
            Log.w("CommonUtils", "function getServiceIdList get dockViewOperator is null");
            return "";
        }
        int lastVisiblePosition =
                getViewLastVisiblePosition(dockViewOperator.getDockRecyclerView());
        List<DockItemInfo> dockItemInfoList = dockViewOperator.getDockItemInfoList();
        if (dockItemInfoList == null || dockItemInfoList.isEmpty()) {
            Log.w("CommonUtils", "function getServiceIdList param mDockItemInfos is null or size"
                    + " is 0");
            return "";
        }
        return getString(dockItemInfoList, top, bottom, lastVisiblePosition);
    }

    /**
     * get the size of the service list held by a DockViewOperator or HwRecyclerView
     *
     * @param holder DockViewOperator or HwRecyclerView
     * @return service list size, -1 if it can not be obtained
     */
    public static int getServiceListSize(Object holder) {
        // Returns -1 for null, and for anything that is neither an operator nor a recycler with an
        // adapter.
        if (holder == null) {
            Log.w("CommonUtils", "function getServiceListSize get object is null");
            return -1;
        }
        if (holder instanceof DockViewOperator) {
            return ((DockViewOperator) holder).getDockItemInfoList().size();
        }
        DockItemAdapter dockItemAdapter = null;
        if (holder instanceof HwRecyclerView) {
            // The cast assumes a recycler passed here always carries a DockItemAdapter.
            dockItemAdapter = (DockItemAdapter) ((HwRecyclerView) holder).getAdapter();
        }
        if (dockItemAdapter == null) {
            Log.w("CommonUtils", "function getServiceListSize get adapter is null");
            return -1;
        }
        return dockItemAdapter.getData().size();
    }

    /**
     * get the item view of the collect center in the dock
     *
     * @param recyclerView recyclerView
     * @param dockItemAdapter dock item adapter
     * @return item view
     */
    public static View getCollectCenterItemView(HwRecyclerView recyclerView,
                                                DockItemAdapter dockItemAdapter) {
        // Searches the adapter data for the first item whose app clip package is the collect
        // center and returns the recycler child at that index, or null when absent.
        if (recyclerView == null || dockItemAdapter == null || dockItemAdapter.getData().isEmpty()) {
            return null;
        }
        int position = -1;
        boolean isFound = false;
        for (DockItemInfo dockItemInfo : (List<DockItemInfo>) dockItemAdapter.getData()) {
            position++;
            if (dockItemInfo.getAppClipInfo() != null
                    && dockItemInfo.getAppClipInfo().universalAppClipInfo != null
                    && dockItemInfo.getAppClipInfo().universalAppClipInfo.pkg != null
                    && "com.hihonor.collectcenter".equals(
                            dockItemInfo.getAppClipInfo().universalAppClipInfo.pkg)) {
                Log.i("CommonUtils", "showCollectTip collectcenter position: " + position);
                isFound = true;
                break;
            }
        }
        // getChildAt takes an index among attached child views, so this is the collect center item
        // when the attached children start at adapter position 0.
        return isFound ? recyclerView.getChildAt(position) : null;
    }

    /**
     * getString
     *
     * @param dockInfoList DockInfo List
     * @param top Top
     * @param bottom Bottom
     * @param lastVisiblePosition Last Visible Position
     * @return Get serviceId list
     */
    private static String getString(List<DockItemInfo> dockInfoList, int top, int bottom,
                                    int lastVisiblePosition) {
        // A list shorter than top returns an empty string; when the size equals top no index
        // qualifies and the result is "{}".
        if (dockInfoList.size() < top) {
            return "";
        }
        JsonObject dataJson = new JsonObject();
        int index = 0;
        for (DockItemInfo dockItemInfoTemp : dockInfoList) {
            // Only items whose list index lies in the inclusive range from top to bottom are
            // reported.
            if (index >= top && index <= bottom) {
                JsonObject objectTemp = new JsonObject();
                // Each entry becomes {"showStatus":bool,"slotIndex":order}; for example with top
                // 1, bottom 2 and last visible 1, index 1 is shown and index 2 is not.
                objectTemp.addProperty("showStatus",
                        judgmentItemShowState(index, lastVisiblePosition));

                objectTemp.addProperty("slotIndex", dockItemInfoTemp.getOrder());
                if (dockItemInfoTemp.getAppClipInfo() != null
                        && dockItemInfoTemp.getAppClipInfo().appClipId != null) {
                    // Entries are keyed by app clip id, so two items with the same id, or several
                    // without one under the "" key, overwrite each other and only the last
                    // survives.
                    dataJson.add(dockItemInfoTemp.getAppClipInfo().appClipId,
                            objectTemp);
                } else {
                    dataJson.add("", objectTemp);
                }
            }
            index = index + 1;
        }
        return dataJson.toString();
    }

    /**
     * Inclusive comparison, so the last visible item still counts as shown; a position of -1 marks
     * every item as hidden.
     */
    private static boolean judgmentItemShowState(int order, int lastVisiblePosition) {
        return order <= lastVisiblePosition;
    }

    /**
     * Asks the linear layout manager for the last visible adapter position; other layout managers
     * yield -1.
     */
    private static int getViewLastVisiblePosition(HwRecyclerView hwRecyclerView) {
        LinearLayoutManager linearLayoutManager = null;
        if (hwRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) hwRecyclerView.getLayoutManager();
        }
        if (linearLayoutManager == null) {
            Log.i("CommonUtils",
                    "setRecycleViewItemShowState function linearLayoutManager is null");
            return -1;
        }
        int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        Log.i("CommonUtils", "lastVisiblePosition is " + lastVisiblePosition);
        return lastVisiblePosition;
    }

    /**
     * get sTraceID
     *
     * @return Trace ID
     */
    public static String getsTraceID() {
        // Never returns null: a missing ID becomes an empty string.
        Log.w("CommonUtils", "getsTraceID sTraceID: " + sTraceID);
        return sTraceID == null ? "" : sTraceID;
    }

    /**
     * getMetaData
     *
     * @param context Context
     * @param packageName packageName
     * @return MetaData
     */
    public static Bundle getMetaData(Context context, String packageName) {
        // Looks up the package for the current foreground user, so an app installed only for
        // another user yields null.
        Bundle metaData = null;
        if (context == null || TextUtils.isEmpty(packageName)) {
            Log.w("CommonUtils", "getMetaData, param error");
            return metaData;
        }

        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = PackageManagerEx.getApplicationInfoAsUser(packageManager,
                    packageName, PackageManager.GET_META_DATA, ActivityManagerEx.getCurrentUser());
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("CommonUtils", "getMetaData failed, " + packageName + " not found");
        }

        if (applicationInfo != null) {
            // The Bundle comes straight from the ApplicationInfo and is null when the app declares
            // no meta-data.
            metaData = applicationInfo.metaData;
        }
        return metaData;
    }

    /**
     * Determine if the target package contains the custom metaData
     *
     * @param context Context
     * @param packageName packageName
     * @param key The name of the meta data
     * @return is key in MetaData
     */
    public static boolean isContainMetaData(Context context, String packageName, String key) {
        // A missing package or a package without meta-data both return false.
        Bundle metaData = getMetaData(context, packageName);
        if (metaData == null) {
            return false;
        }
        return metaData.containsKey(key);
    }

    /**
     * Check whether the device has a curved screen
     *
     * @return is curved screen
     */
    public static boolean isCurve() {
        // Reads the property once; an empty result is cached too, so the property is not read
        // again for the rest of the process.
        if (sCurveProp == null) {
            sCurveProp = SystemPropertiesEx.get("msc.config.curved_side_disp", "");
        }
        return !TextUtils.isEmpty(sCurveProp);
    }

    /**
     * Check whether the device has a fold display configured
     *
     * @return is fold display device
     */
    public static boolean isMateX() {
        // True when either display property is non-empty; both are read on every call.
        String peakDisp = SystemPropertiesEx.get("msc.config.fold_disp");
        String peakDispForApp = SystemPropertiesEx.get("persist.sys.fold.disp.size");
        return !TextUtils.isEmpty(peakDisp) || !TextUtils.isEmpty(peakDispForApp);
    }

    /**
     * Check whether a placeholder is needed: large fold screen expanded without gesture navigation
     *
     * @param context The context
     * @return true if a placeholder is needed
     */
    public static boolean shouldPlaceholder(Context context) {
        // A placeholder is needed only on an expanded device that is not a small fold and uses
        // button navigation.
        boolean fullFolded = isFoldExpandState();
        boolean smallFoldScreen = isSmallFoldScreen();
        boolean isGestureMode = isGestureNavigationEnable(context);
        return fullFolded && !smallFoldScreen && !isGestureMode;
    }

    /**
     * isDigitalFrame
     *
     * @param dockItemInfo The dock item information
     * @return Is Digital Frame
     */
    public static boolean isDigitalFrame(DockItemInfo dockItemInfo) {
        // Matches the nativeAppActivity class name exactly; an item with a link-based deep link
        // instead of an activity returns false.
        if (dockItemInfo != null && dockItemInfo.getAppClipInfo() != null
                && dockItemInfo.getAppClipInfo().deepLinkInfo != null
                && dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity
                != null) {
            return "com.hihonor.magichome.activity.mine.SharePictureEnterActivity"
                    .equals(dockItemInfo.getAppClipInfo().deepLinkInfo.nativeAppActivity
                            .activityName);
        }
        return false;
    }

    /**
     * check the DockItemInfo using uiagent server
     *
     * @param intentInfo The intent information
     * @return is Support QueryMagicPortalUIAgent
     */
    public static boolean isUIAgentDeeplink(DockItemInfo intentInfo) {
        // Follows the item's deep link to its native app URL and applies the string check below; a
        // missing level anywhere returns false.
        if (intentInfo == null
                || intentInfo.getAppClipInfo() == null
                || intentInfo.getAppClipInfo().deepLinkInfo == null
                || intentInfo.getAppClipInfo().deepLinkInfo.nativeAppLink == null) {
            return false;
        }
        String deepLink = intentInfo.getAppClipInfo().deepLinkInfo.nativeAppLink.url;
        return isUIAgentDeeplink(deepLink);
    }

    /**
     * Builds a bitmask: bit 1 for a UI agent item and bit 2 for a VLM service, so an item that is
     * both yields 3, neither yields 0, and null yields -1.
     */
    public static int getDockItemServiceType(DockItemInfo dockItemInfo) {
        if (dockItemInfo == null) {
            return -1;
        }
        int serviceType = 0;
        if (dockItemInfo.isUIAgent()) {
            serviceType |= 1; // uses the UI agent
        }
        if (dockItemInfo.isVlmService()) {
            serviceType |= 2; // uses the VLM service
        }
        return serviceType;
    }

    /**
     * check the uri if using uiagent server or not
     *
     * @param uri The uiagent service uri， from client or server
     * @return is Support QueryMagicPortalUIAgent
     */
    public static boolean isUIAgentDeeplink(String uri) {
        // Only the fixed awareness uiagent fence prefix counts, compared case-sensitively from the
        // start of the string.
        if (uri == null || TextUtils.isEmpty(uri)) {
            Log.w("CommonUtils", "isUIAgentDeeplink, uri error");
            return false;
        }
        return uri.startsWith("awareness://com.hihonor.awareness/uiagent/fence?");
    }

    /**
     * isNoSupportLongPress
     *
     * @param clipData The clip data
     * @return whether the clip data uri marks long press as unsupported
     */
    public static boolean isNoSupportLongPress(ClipData clipData) {
        if (clipData == null) {
            return false;
        }
        if (clipData.getItemAt(0) == null) {
            return false;
        }
        Uri uri = clipData.getItemAt(0).getUri();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return false;
        }
        // Because ".+" also matches slashes, the nolongpress segment may appear at any depth of
        // the path.
        return uri.toString().matches("^content://.+/nolongpress/.*");
    }

    /**
     * is check data base cut out image
     *
     * @param clipData The clip data
     * @return Magic matting image flag
     */
    public static boolean isHonorLensCutout(ClipData clipData) {
        // True when the first clip item's uri starts with the fixed gallery segments path prefix.
        if (clipData == null) {
            return false;
        }
        if (clipData.getItemAt(0) == null) {
            return false;
        }
        Uri uri = clipData.getItemAt(0).getUri();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return false;
        }
        return uri.toString()
                .startsWith("content://com.android.gallery3d.provider/root/data/data/com.hihonor.photos/files/segments");
    }

    /**
     * is check data base cut out image
     *
     * @param uri The uri
     * @return bool value
     */
    public static boolean isCutout(Uri uri) {
        // Same prefix test as isHonorLensCutout, applied to a bare uri.
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return false;
        }
        return uri.toString()
                .startsWith("content://com.android.gallery3d.provider/root/data/data/com.hihonor.photos/files/segments");
    }

    /**
     * get clone userId
     *
     * @param context The context
     * @return userId
     */
    public static int getCloneUserId(Context context) {
        // Walks the profiles of the calling user and returns the id of a cloned profile, or -1
        // when none exists or the user service is unavailable.
        if (context == null) {
            return -1;
        }
        Object userService = context.getSystemService(Context.USER_SERVICE);
        int userId = -1;
        if (userService instanceof UserManager) {
            UserManager userManager = (UserManager) userService;
            List<UserInfoEx> profilesList = UserManagerEx.getProfiles(
                    userManager, UserHandleEx.myUserId());
            if (profilesList == null || profilesList.isEmpty()) {
                return userId;
            } else {
                for (UserInfoEx profile : profilesList) {
                    if (profile == null) {
                        continue;
                    }
                    int uid = UserManagerEx.getUserInfoId(profile);
                    // The loop does not stop at the first match, so with several cloned profiles
                    // the last one wins.
                    if (profile.isClonedProfile()) {
                        userId = uid;
                    }
                }
            }
        }
        return userId;
    }

    /**
     * dock item server whether install clone scene
     *
     * @param context The context
     * @param intent  The intent
     * @return Clone package list
     */
    public static List getClonePackageList(Context context, Intent intent) {
        // Cloned package list
        List<String> serviceIdList = new ArrayList<String>();
        // Returns an empty list when there is no clone profile; otherwise resolves the intent
        // inside that profile with the flags value passed as is.
        if (context == null || intent == null) {
            return serviceIdList;
        }
        int cloneUserId = getCloneUserId(context);
        if (cloneUserId == -1) {
            return serviceIdList;
        }
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> installed = PackageManagerEx.queryIntentActivitiesAsUser(packageManager,
                intent,
                262144,
                cloneUserId);
        for (ResolveInfo resolveInfo : installed) {
            if (resolveInfo == null) {
                continue;
            }
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo == null || activityInfo.packageName == null) {
                continue;
            }
            String selectPkg = activityInfo.packageName;
            // One entry per resolved activity, so a package with several matching activities
            // appears several times.
            serviceIdList.add(selectPkg);
        }
        return serviceIdList;
    }

    /**
     * get the oversea icon map, icon name to icon file path
     *
     * @return return to HashMap
     */
    public static HashMap getOverseaIconMap() {
        // Maps icon names to canonical file paths found next to the downloaded version file; an
        // empty map means no file or no icons.
        HashMap<String, String> overseaIconMap = new HashMap<>();
        String[] fileName = HwCfgFilePolicy.getDownloadCfgFile("/appclipmanagerservice/",
                "/appclipmanagerservice/version.txt");
        if (notNull(fileName)) {
            String path = fileName[0];
            String oldIconSuffix = "version.txt";
            String newIconSuffix = "";
            // Removing "version.txt" from the first returned path leaves its directory, whose PNG
            // files are then listed.
            String filePath = path.replace(oldIconSuffix, newIconSuffix);
            File file = new File(filePath);
            if (file.listFiles() != null && file.exists() && file.isDirectory()) {
                File[] tempList = file.listFiles();
                for (File iconFile : tempList) {
                    if (iconFile.getName().endsWith(".png")) {
                        try {
                            String oldName = ".png";
                            String newName = "";
                            // replace removes every ".png" occurrence, so "weather.png" maps under
                            // "weather"; an IOException skips only that one file.
                            overseaIconMap.put(iconFile.getName().replace(oldName, newName),
                                    iconFile.getCanonicalPath());
                        } catch (IOException e) {
                            Log.e("CommonUtils", "get oversea icon IOException");
                        }
                    }
                }
            }
        }

        Log.w("CommonUtils", " oversea icon map size = " + overseaIconMap.size());
        return overseaIconMap;
    }

    /**
     * get the package names in the hidden app icon list
     *
     * @param context The context
     * @return hidden app package names
     */
    public static Set getHideAppIconList(Context context) {
        // Returns the hidden package names only when deep hide is on; a missing setting counts as
        // on.
        Set<String> hideAppIconSet = new HashSet<>();
        if (context == null) {
            return hideAppIconSet;
        }
        try {
            int deepHide = Settings.Secure.getInt(context.getContentResolver(),
                    "hide_app_deep_hide", 1);
            if (deepHide == 0) {
                Log.i("CommonUtils", "hide_app_deep_hide is off, skip hide app icon list");
                return hideAppIconSet;
            }
            String jsonStr = Settings.Secure.getString(context.getContentResolver(),
                    "hide_app_icon_list");
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    // The setting is expected to hold a JSON array of package names; empty entries
                    // are skipped, and a parse error keeps names already added.
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String packageName = jsonArray.optString(i);
                        if (!TextUtils.isEmpty(packageName)) {
                            hideAppIconSet.add(packageName);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("CommonUtils", "parse hide_app_icon_list error: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("CommonUtils", "getHideAppIconList error: " + e.getMessage());
        }
        return hideAppIconSet;
    }

    /**
     * judge the map is not empty
     *
     * @param map map
     * @return bool value
     */
    public static boolean notNull(Map map) {
        // Despite the name, also false for an empty map.
        return map != null && !map.isEmpty();
    }

    /**
     * judge the strings is not empty
     *
     * @param strings strings
     * @return bool value
     */
    public static boolean notNull(String[] strings) {
        // Also false for a zero-length array, which getOverseaIconMap relies on before indexing
        // element 0.
        return strings != null && strings.length > 0;
    }

    /**
     * Samples 200 points at equal arc-length steps from distance 0, so a path 400 units long
     * yields a point every 2 units.
     */
    public static PointF [] pathToPoints(Path path) {
        PathMeasure pathMeasure = new PathMeasure();

        // With forceClosed false an open path is measured as drawn; only the first contour is
        // measured because nextContour is never called.
        pathMeasure.setPath(path, false);
        float lengthSum = pathMeasure.getLength();
        int pointCount = 200;
        float ratio = lengthSum / pointCount;
        float[] f = new float[2];
        PointF[] points = new PointF[pointCount];
        // The last sample sits at 199/200 of the length, so the path's end point itself is not
        // included.
        for (int i = 0; i < pointCount; ++i) {
            pathMeasure.getPosTan(ratio * i, f, null);
            points[i] = new PointF(f[0], f[1]);
        }

        Log.i("CommonUtils", "pathToPoints.length:" + pointCount);
        return points;
    }

    /**
     * Returns -1.0f when the method was not resolved, the clip is null or the reflective call
     * fails, so callers can tell a missing scale from a real one.
     */
    public static float getShrinkScale(ClipData clipData) {
        if (sShrinkScaleMethod != null && clipData != null) {
            try {
                return (float) sShrinkScaleMethod.invoke(clipData);
            } catch (IllegalAccessException e) {
                Log.e("CommonUtils", "IllegalAccessException");
            } catch (InvocationTargetException e) {
                Log.e("CommonUtils", "InvocationTargetException");
            } catch (Exception e) {
                Log.e("CommonUtils", "getShrinkScale Exception e:" + e.getMessage());
            }
        }
        return -1.0f;
    }

    /**
     * Returns null when the method is unavailable or the call fails.
     */
    public static Point getDragTouchPoint(ClipData clipData) {
        if (sGetDragTouchPoint != null && clipData != null) {
            try {
                return (Point) sGetDragTouchPoint.invoke(clipData);
            } catch (Exception e) {
                Log.e("CommonUtils", "getDragTouchPoint Exception:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * get the drag type of the package
     *
     * @param packageName package name
     * @return 2 if the package is in the drag package list, otherwise 1
     */
    public static int getDragPackageType(String packageName) {
        // Starts from an empty list, so a missing service or a remote failure makes every package
        // type 1.
        List dragPackageList = new ArrayList<>();
        try {
            IHnContentRecognizerManagerService recognizerService =
                    DragAppController.getContentRecognizerManagerService();
            if (recognizerService != null) {
                List packageListFromXml = recognizerService.getDragPackageListFromXml();
                Log.i("CommonUtils", "getDragPackageList size:"
                        + (packageListFromXml == null ? null : Integer.valueOf(packageListFromXml.size())));
                if (packageListFromXml != null) {
                    dragPackageList = packageListFromXml;
                }
            } else {
                Log.e("CommonUtils", "IHnContentRecognizerManagerService is null");
            }
        } catch (RemoteException e) {
            Log.e("CommonUtils", "checkService: cannot get service");
        }
        // Returns 2 only when the service's drag package list contains the exact package name.
        return dragPackageList.contains(packageName) ? 2 : 1;
    }

    /**
     * Writes the live photo drag switch to global settings, then reports the transgate switch
     * (missing counts as off) and the new value under a fixed event id.
     */
    public static void setLivePhotoSwitchEnabled(Context context, boolean on) {
        if (context == null) {
            return;
        }
        Settings.Global.putInt(context.getContentResolver(),
                MotionType.LIVE_PHOTO.dragSwitchName, on ? 1 : 0);
        List<Object> reportList = new ArrayList<>();
        boolean dragGuideSwitch =
                Settings.System.getInt(context.getContentResolver(),
                        "transgate_switch", 0) != 0;
        reportList.add(dragGuideSwitch);
        reportList.add(on);
        HiViewReport.reportData(context, 991330066,
                reportList);
    }

    /**
     * check Is Support LiveShot
     *
     * @return is Support LiveShot
     */
    public static boolean isSupportLivePhotoDrag() {
        // Capability bit 0x01 marks live photo drag support; the result is cached even when the
        // service is missing, so support is not rechecked later in the process.
        if (sIsSupportLivePhotoDrag == null) {
            boolean isSupportLivePhotoDrag = false;
            try {
                if (DragAppController.getContentRecognizerManagerService() != null) {
                    int dragCapabilities =
                            DragAppController.getContentRecognizerManagerService()
                                    .getDragCapabilities();
                    isSupportLivePhotoDrag = ((dragCapabilities & 0x01) != 0);
                    Log.i("CommonUtils", "isSupportLivePhotoDrag, cap: " + dragCapabilities
                            + ", isSupported: " + isSupportLivePhotoDrag);
                }
            } catch (Throwable e) {
                Log.w("CommonUtils", "isSupportLivePhotoDrag err: " + e.getMessage());
            }
            sIsSupportLivePhotoDrag = isSupportLivePhotoDrag;
        }
        return sIsSupportLivePhotoDrag;
    }

    /**
     * check Is Support GifDrag
     *
     * @return is Support gif drag
     */
    public static boolean isSupportGifDrag() {
        // Caches the service answer once; any error, or a missing service, caches false.
        if (sIsSupportGifDrag == null) {
            boolean isSupportGifDrag = false;
            try {
                if (DragAppController.getContentRecognizerManagerService() != null) {
                    isSupportGifDrag =
                            DragAppController.getContentRecognizerManagerService()
                                    .isSupportGifDrag();
                }
            } catch (Throwable e) {
                Log.e("CommonUtils", "isSupportGifDrag err: " + e.getMessage());
            }
            sIsSupportGifDrag = isSupportGifDrag;
        }
        return sIsSupportGifDrag;
    }

    /**
     * GIF is tested before live photo, so a description carrying both MIME types yields GIF.
     */
    public static MotionType getMotionType(ClipDescription description) {
        if (description == null) {
            return null;
        }
        if (description.hasMimeType(MotionType.GIF.mimeType)) {
            return MotionType.GIF;
        }
        if (description.hasMimeType(MotionType.LIVE_PHOTO.mimeType)) {
            return MotionType.LIVE_PHOTO;
        }
        return null;
    }

    /**
     * get app version code
     *
     * @return int
     */
    public static int getAppPackVersionCode() {
        // Value 2 when the magic circle config is on, else 1; it inherits that method's true
        // default and false-on-error result.
        if (CommonUtils.getSupportMagicCircle()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * get the guide show flag from secure settings
     *
     * @param context context
     * @param flagName flag name
     * @return flag value
     */
    public static int getGuideShowFlag(Context context, String flagName) {
        // A missing flag reads as 0, which isMotionNeedGuide treats as not yet shown.
        if (context == null || TextUtils.isEmpty(flagName)) {
            return 0;
        }
        return Settings.Secure.getInt(context.getContentResolver(), flagName, 0);
    }

    /**
     * set the guide show flag in secure settings
     *
     * @param context context
     * @param flagName flag name
     * @param value flag value
     */
    public static void setGuideShowFlag(Context context, String flagName, int value) {
        // Silently does nothing for a null context or empty name.
        if (context == null || TextUtils.isEmpty(flagName)) {
            return;
        }
        Settings.Secure.putInt(context.getContentResolver(), flagName, value);
    }

    /**
     * judge the drag icon is Need Show Guide
     *
     * @param context contex
     * @param type is guide tyep
     * @return true is Need Guide
     */
    public static boolean isMotionNeedGuide(Context context, MotionType type) {
        // A guide is needed only when it was not shown before, the build is not oversea and the
        // drag switch is still off; each condition is checked in that order.
        if (context == null || type == null) {
            Log.w("CommonUtils", "Context is null, cannot send notification, type: " + type);
            return false;
        }
        if (CommonUtils.getGuideShowFlag(context, type.showFlagName) == 1) {
            Log.i("CommonUtils", "type: " + type + " has shown guide");
            return false;
        }
        if (CommonUtils.isOverseaVersion()) {
            Log.i("CommonUtils", "type: " + type + " is oversea version");
            return false;
        }

        if (isMotionSwitchEnabled(context, type.dragSwitchName)) {
            Log.i("CommonUtils", "type: " + type + " drag switch is on");
            return false;
        }
        return true;
    }

    /**
     * Only an exact value of 1 counts as enabled; a missing setting reads as 0.
     */
    public static boolean isMotionSwitchEnabled(Context context, String switchName) {
        return context != null && !TextUtils.isEmpty(switchName)
                && Settings.Global.getInt(context.getContentResolver(),
                switchName, 0) == 1;
    }

    /**
     * Check whether all pointers of the event are knuckles
     *
     * @param event event
     * @return true if all pointers are knuckles
     */
    public static boolean isAllFingerKnuckleEvent(MotionEvent event) {
        // Every pointer must report tool type 8; one other pointer makes the event not a knuckle
        // event.
        int totalPoint = event.getPointerCount();
        for (int i = 0; i < totalPoint; i++) {
            int toolType = event.getToolType(i);
            if (toolType != 8) { // knuckle tool type
                return false;
            }
        }
        return true;
    }

    /**
     * Set whether to view, intercept drag object pop-up window
     *
     * @param view is drag view
     * @param enable is enable drag
     */
    public static void setViewScaleEnable(View view, boolean enable) {
        // No effect when the reflective method was not found; invocation failures are only logged.
        if (view == null) {
            return;
        }
        if (sEnableScaleMethod != null) {
            try {
                sEnableScaleMethod.invoke(view, enable);
            } catch (IllegalAccessException e) {
                Log.e("CommonUtils", "IllegalAccessException");
            } catch (InvocationTargetException e) {
                Log.e("CommonUtils", "InvocationTargetException");
            }
        }
    }

    /**
     * Check whether opening the door is supported
     *
     * @return boolean
     */
    public static boolean isSupportOpenDoor() {
        // Smart circulation support is checked first, then the PC collaboration mode, then a small
        // fold showing its outer screen; any of these disables opening the door.
        if (!getSupportSmartCirculation()) {
            return false;
        }
        if (isSmartInternetMode()) {
            return false;
        }
        if (isSmallFoldScreen() && !isFullScreenMode()) {
            Log.w("CommonUtils", "the outer screen of small fold device don't support open door");
            return false;
        }
        return true;
    }

    /**
     * Check whether gesture navigation is enabled
     *
     * @param context context
     * @return bool value
     */
    public static boolean isGestureNavigationEnable(Context context) {
        // Only a value of exactly 1 counts as gesture navigation; a missing setting returns false.
        if (context == null) {
            Log.e("CommonUtils", "Context is null in isHapticFeedbackEnable");
            return false;
        }
        try {
            return Settings.Secure.getInt(context.getContentResolver(),
                    "secure_gesture_navigation") == 1;
        } catch (Settings.SettingNotFoundException e) {
            Log.e("CommonUtils", "isGestureNavigationEnable exception");
            return false;
        }
    }

    /**
     * Check whether haptic feedback is enabled
     *
     * @param context context
     * @return bool value
     */
    public static boolean isHapticFeedbackEnable(Context context) {
        // Any non-zero value enables haptics; a missing setting returns false.
        if (context == null) {
            Log.e("CommonUtils", "Context is null in isHapticFeedbackEnable");
            return false;
        }
        try {
            return Settings.System.getInt(context.getContentResolver(),
                    "haptic_feedback_enabled") != 0;
        } catch (Settings.SettingNotFoundException e) {
            Log.e("CommonUtils", "isHapticFeedbackEnable exception");
            return false;
        }
    }

    /**
     * Check whether the fold screen is in full display mode
     *
     * @return boolean
     */
    private static boolean isFullScreenMode() {
        // Same display mode test as isFoldExpandState, kept private for internal callers.
        return HwFoldScreenManagerEx.getDisplayMode() == 1;
    }

    /**
     * Check whether the device is connected in a smart internet (PC collaboration) mode
     *
     * @return boolean
     */
    public static boolean isSmartInternetMode() {
        // Either bit 0x20 or 0x40 of the connect mode means PC mode outright; bit 0x10 defers to
        // the sink cast check.
        boolean isPcMode = false;
        int deviceMode = HwPCManagerEx.getDeviceConnectMode();
        Log.i("CommonUtils", "deviceConnectMode is:", deviceMode);

        if ((deviceMode & 0x20) != 0
                || (deviceMode & 0x40) != 0) {
            isPcMode = true;
            return isPcMode;
        }

        if ((deviceMode & 0x10) != 0) {
            isPcMode = HwPCManagerEx.isInSinkWindowsCastMode();
            Log.i("CommonUtils", "in sink: ", isPcMode);
        }
        return isPcMode;
    }

    /**
     * Check whether the transgate switch is on
     *
     * @param context context
     * @return boolean value
     */
    public static boolean isSmartOpen(Context context) {
        // The default used when the switch setting is absent is on during OOBE and off otherwise.
        int face = checkIsFromOobe(context) ? 1 : 0;
        return Settings.System.getInt(context.getContentResolver(), "transgate_switch",
                face) != 0;
    }

    /**
     * check Is From Oobe
     *
     * @param context context
     * @return boolean value
     */
    public static boolean checkIsFromOobe(Context context) {
        // True when the device is not yet provisioned, or when a startup guide or setup wizard
        // home activity is still resolvable.
        if (context == null) {
            return false;
        }
        return !isDeviceProvisioned(context)
                || isOobeActivityEnabled(context)
                || isSetupWizardEnabled(context);
    }

    private static boolean isDeviceProvisioned(Context context) {
        // A missing provisioned flag reads as 0, so the device counts as not provisioned.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) == 1;
    }

    private static boolean isOobeActivityEnabled(Context context) {
        // The startup guide counts as active while it still resolves as a home activity.
        Intent intent =
                new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setPackage("com.hihonor.hnstartupguide");

        List<ResolveInfo> results = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        return results != null && results.size() > 0;
    }

    private static boolean isSetupWizardEnabled(Context context) {
        // Same check for the setup wizard package.
        Intent intent =
                new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME)
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .setPackage("com.google.android.setupwizard");

        List<ResolveInfo> results = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        return results != null && results.size() > 0;
    }

    /**
     * Check whether the uri belongs to the current user
     *
     * @param uri uri
     * @return bool module
     */
    public static boolean isUriBelongToCurrentUser(Uri uri) {
        if (uri == null) {
            Log.e("CommonUtils", "isUriBelongToCurrentUser fail, uri null");
            return false;
        }
        int currentUserId = ActivityManagerEx.getCurrentUser();
        String userInfo = uri.getUserInfo();

        // Excluded drag and drop scenarios, no userInfo
        if (TextUtils.isEmpty(userInfo)) {
            return true;
        }
        try {
            // User info that is not a plain integer is rejected rather than ignored.
            if (Integer.parseInt(userInfo) != currentUserId) {
                Log.e("CommonUtils", "uri not belongs to current user");
                return false;
            }
        } catch (NumberFormatException e) {
            Log.e("CommonUtils", "isUriBelongToCurrentUser, userInfo not a number");
            return false;
        }

        return true;
    }

    /**
     * Check whether cloud debug mode is enabled
     *
     * @param context Context
     * @return  bool module
     */
    public static boolean isCloudDebugModeEnable(Context context) {
        // Requires both adb and developer options to be on, and never returns true on oversea
        // builds.
        if (context == null) {
            Log.e("CommonUtils", "Context is null in isCloudDebugModeEnable");
            return false;
        }
        boolean isAdbEnable = Settings.Global.getInt(context.getContentResolver()
                , Settings.Global.ADB_ENABLED, 0) == 1;
        boolean isDevelopmentEnabled = Settings.Global.getInt(context.getContentResolver()
                , Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
        return !isOverseaVersion() && isAdbEnable && isDevelopmentEnabled;
    }

    /**
     * Whether to realize calculation,extra margin integration that longButtonHeight contains
     * navigation bar and status bar.When gestureMode contain both the API and GP,we need fold data
     *
     * @param context The context
     * @return aim height
     */
    public static float getExtralExcludeWidth(Context context) {
        // Extra width to exclude in landscape on phones, from bar sizes and rotation; tablets
        // always get 0.
        if (context == null) {
            Log.d("CommonUtils", "getExtralExcludeWidth: context is null");
            return 0;
        }
        if (UiUtils.isPad()) {
            return 0;
        }
        float extralExcludeWidth = 0;
        int navigationBarHeight = CommonUtils.getNavigationBarHeight(context);
        int statusBarHeight = CommonUtils.getStatusBarHeight(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return extralExcludeWidth;
        }
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // On non-expanded devices or small folds, rotation 90 adds the navigation bar and 270 adds
        // both bars, for example 126 + 80 = 206; expanded large folds add only the status bar at
        // 270.
        if (!CommonUtils.isFoldExpandState() || CommonUtils.isSmallFoldScreen()) {
            switch (rotation) {
                case Surface.ROTATION_90:
                    extralExcludeWidth = navigationBarHeight;
                    break;
                case Surface.ROTATION_270:
                    extralExcludeWidth = navigationBarHeight + statusBarHeight;
                    break;
                default:
            }
        } else {
            if (rotation == Surface.ROTATION_270) {
                extralExcludeWidth = statusBarHeight;
            }
        }
        return extralExcludeWidth;
    }

    /**
     * set AGP Frame Rate
     *
     * @param frameRate frameRate
     */
    public static void setAGPFrameRate(int frameRate) {
        // Both parcels are recycled in the finally block, also when the service is absent or the
        // transaction fails.
        Parcel dataObj = Parcel.obtain();
        Parcel replyObj = Parcel.obtain();
        try {
            IBinder agpServiceBinder = ServiceManagerEx.getService("AGPService");
            if (agpServiceBinder != null) {
                // The interface token, the rate and the scene string are written in this order;
                // the transaction code and payload are passed unchanged.
                dataObj.writeInterfaceToken("AGPService");
                dataObj.writeInt(frameRate);
                dataObj.writeString("SYSTEM_TRANSGATE_ANIMATION");
                agpServiceBinder.transact(183, dataObj, replyObj, 0);
            }
        } catch (RemoteException e) {
            Log.e("CommonUtils", "AGPService get frame rate error!");
        } finally {
            dataObj.recycle();
            replyObj.recycle();
        }
    }

    /**
     * Add the overlay window flag to the window
     *
     * @param window window
     */
    public static void setFlagForOverlayWindow(Window window) {
        // Wraps the window's current attributes and adds flag 128 to them.
        if (window == null) {
            Log.e("CommonUtils", "the window is null");
            return;
        }
        WindowManagerEx.LayoutParamsEx layoutParamsEx =
                new WindowManagerEx.LayoutParamsEx(window.getAttributes());
        layoutParamsEx.addHwFlags(128);
    }

    /**
     * Recycle the bitmap if it is not recycled yet
     *
     * @param bitmap bitmap
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Recycling twice is avoided by the isRecycled check; a null or already recycled bitmap is
        // only logged.
        if (bitmap != null && !bitmap.isRecycled()) {
            Log.d("CommonUtils", "Recycled a bitmap explicitly. Bitmap:" + bitmap);
            bitmap.recycle();
        } else {
            Log.i("CommonUtils", "not Recycled a bitmap ");
        }
    }

    /**
     * isDeviceSupportUiAgent
     *
     * @return is Support UIAgent
     */
    public static boolean isDeviceSupportUiAgent() {
        // Only "FALSE" means unsupported, so the "INIT" state before the query completes also
        // counts as supported.
        return !"FALSE".equals(mDeviceUiAgentAbility);
    }

    /**
     * init CcmSupportUiAgent
     *
     * @param context context
     */
    private static void initCcmSupportUiAgent(Context context) {
        // Reads the setting for the foreground user; a missing value reads as 0, which disables
        // the UI agent by configuration.
        if (context == null) {
            Log.i("CommonUtils", "initCcmSupportUiAgent context null ");
            return;
        }
        int value = SettingsEx.Secure.getIntForUser(context.getContentResolver(),
                "support_ui_agent", 0, ActivityManagerEx.getCurrentUser());
        Log.i("CommonUtils", "initCcmSupportUiAgent value: " + value);
        setCcmSupportUiAgent(value == 1);
        mHasCcmUiAgentInitialized = true;
    }

    /**
     * setCcmSupportUiAgent
     *
     * @param isSupport bool
     */
    private static void setCcmSupportUiAgent(boolean isSupport) {
        // Plain setter for the volatile flag; it is called only from initCcmSupportUiAgent.
        mIsCcmSupportUiAgent = isSupport;
    }

    /**
     * isCcmSupportUiAgent, initialized from settings on first use
     *
     * @param context Context
     * @return bool value
     */
    public static boolean isCcmSupportUiAgent(Context context) {
        // Lazily reads the setting once; until a non-null context succeeds, the default true is
        // returned.
        if (!mHasCcmUiAgentInitialized) {
            initCcmSupportUiAgent(context);
        }
        return mIsCcmSupportUiAgent;
    }

    /**
     * isSupportUiAgent
     *
     * @param context Context
     * @return bool value
     */
    public static boolean isSupportUiAgent(Context context) {
        // Oversea builds return false before any settings read; otherwise both the configuration
        // setting and the device ability must allow it.
        if (CommonUtils.IS_OVERSEA_VERSION) {
            return false;
        }
        if (!mHasCcmUiAgentInitialized) {
            initCcmSupportUiAgent(context);
        }
        return mIsCcmSupportUiAgent && isDeviceSupportUiAgent();
    }

    /**
     * Check whether the UI agent switch is enabled
     *
     * @param context Context
     * @return bool value
     */
    public static boolean isUiAgentSwitchEnabled(Context context) {
        // The autorun switch defaults to 1 when absent, so the switch counts as on unless
        // explicitly turned off.
        if (context == null) {
            return false;
        }
        if (!isSupportUiAgent(context)) {
            Log.i("CommonUtils", "isSupportUiAgent false");
            return false;
        }
        boolean isEnabled = false;
        try {
            isEnabled = Settings.System.getInt(context.getContentResolver(),
                    "smart_service_autorun_switch", 1) == 1;
        } catch (Exception e) {
            Log.e("CommonUtils", "isUiAgentSwitchEnabled exception: " + e.getMessage());
        }
        return isEnabled;
    }

    /**
     * Check whether the UI agent is displayed: simplified Chinese and the switch enabled
     *
     * @param context Context
     * @return bool value
     */
    public static boolean isUIAgentDisplay(Context context) {
        // Requires a language tag beginning with "zh-Hans" in addition to the enabled switch.
        return LanguageUtils.getLanguageTag(context).startsWith("zh-Hans")
                && isUiAgentSwitchEnabled(context);
    }

    /**
     * get DeviceUiAgent Ability
     *
     * @param context Context
     */
    public static void getDeviceUiAgentAbility(Context context) {
        // Queries the device ability only once, while the state is "INIT"; oversea builds and a
        // disabled awareness service set "FALSE" immediately.
        if (context == null) {
            Log.e("CommonUtils", "getDeviceUiAgentAbility, context null");
            return;
        }
        if (CommonUtils.isOverseaVersion()) {
            Log.i("CommonUtils", "getDeviceUiAgentAbility, oversea not support");
            mDeviceUiAgentAbility = "FALSE";
            return;
        }

        if (!"INIT".equals(mDeviceUiAgentAbility)) {
            Log.i("CommonUtils", "getDeviceUiAgentAbility, no need, val "
                    + mDeviceUiAgentAbility);
            return;
        }
        Context applicationContext = context.getApplicationContext();
        if (!AwarenessClient.getInstance(applicationContext).isAwarenessEnable()) {
            Log.i("CommonUtils", "isAwarenessEnable, false");
            mDeviceUiAgentAbility = "FALSE";
            return;
        }
        // The snapshot request asks the awareness service for UI agent support;
        // ignoreLanguageWithLocal is sent as true.
        Bundle inputParams = new Bundle();
        inputParams.putString("UIAgentIntent", "QueryMagicPortalUiAgentSupport");
        inputParams.putBoolean("ignoreLanguageWithLocal", true);
        AwarenessRequest rcgRequest =
                AwarenessRequest.Builder.getSnapshot(AwarenessSnapshot.build(
                                "hnmagicportal_oper",
                                "UiAgentSlotsSnapshot",
                                inputParams),
                        new SnapshotRspListener.Stub() {
                            @Override
                            public void onReceive(SnapshotResponse response) {
                                // The callback stores "TRUE" only for an exact "TRUE" result; any
                                // other value, including null, stores "FALSE" and logs the reason.
                                Bundle bundle = response.getContent();
                                String support = bundle.getString("supportResult");
                                Log.i("CommonUtils", "getDeviceUiAgentAbility support:" + support);
                                if ("TRUE".equals(support)) {
                                    mDeviceUiAgentAbility = "TRUE";
                                } else {
                                    mDeviceUiAgentAbility = "FALSE";
                                    String reason = bundle.getString("unSupportReason");
                                    Log.w("CommonUtils", "getDeviceUiAgentAbility not "
                                            + "Support Reason:" + reason);
                                }
                            }
                        }).build(applicationContext);
        rcgRequest.setWorkingEventListener(new WorkingEventListener.Stub() {
            @Override
            public void onResult(WorkingEvent result) {
                // Only result code 10000 is treated as success; anything else is logged and the
                // ability stays at its current value.
                int resultCode = result.getCode();
                if (resultCode != 10000) {
                    Log.e("CommonUtils", "getDeviceUiAgentAbility revoke code " + resultCode);
                }
            }
        });
        // Dispatch returns at once, so the ability changes only when the callback arrives; callers
        // in between still see "INIT".
        AwarenessClient.getInstance(applicationContext).dispatchRequest(rcgRequest);
    }

    /**
     * getSupportAiMatchStatus
     *
     * @param context Context
     * @return true is Support
     */
    private static boolean getSupportAiMatchStatus(Context context) {
        // Queries the camera provider and returns true only when its first row holds 1 in the
        // support_ai_color_match column; a null cursor, no rows, a missing column or any exception
        // give false.
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            Log.e("CommonUtils", "error ContentResolver when check isSupportAiMatch");
            return false;
        }
        final String columnName = "support_ai_color_match";
        final String uriString = "content://com.hihonor.camera.aicolormatchprovider/status/"
                + columnName;
        // try-with-resources closes the cursor on every return path.
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(uriString), null, null, null)) {
            if (cursor == null) {
                Log.e("CommonUtils", "response of calling ai match provider is null.");
                return false;
            }
            if (cursor.moveToFirst()) {
                int colIndex = cursor.getColumnIndex(columnName);
                if (colIndex < 0) {
                    Log.e("CommonUtils", "index of support ai match is invalid.");
                    return false;
                }
                return cursor.getInt(colIndex) == 1;
            }
            return false;
        } catch (Exception e) {
            Log.w("CommonUtils", "getSupportAiMatchStatus exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * isAiSwitchEnable
     *
     * @param context Context
     * @return true is Success
     */
    public static boolean isAiSwitchEnable(Context context) {
        // A missing setting reads as 0 (off); the context must not be null.
        String key = "intelliability_enabled";
        return Settings.Global.getInt(context.getContentResolver(), key, 0) == 1;
    }

    /**
     * check switch enable
     *
     * @param context Context
     * @return true is Support
     */
    public static boolean isSupportAiColorMatch(Context context) {
        // A global value of -1, which is also used when the setting is absent, falls back to the
        // camera provider query; 0 or 1 decide directly.
        String exceptionTip = "error context when check isSupportAiMatch";
        if (context != null) {
            try {
                int supportAiColorMatch = Settings.Global.getInt(context.getContentResolver(),
                        "support_ai_color_match", -1);
                if (supportAiColorMatch == -1) {
                    return getSupportAiMatchStatus(context);
                }
                return supportAiColorMatch == 1;
            } catch (Exception e) {
                exceptionTip = "isSupportAiColorMatch exception: " + e.getMessage();
            }
        }
        Log.e("CommonUtils", exceptionTip);
        return false;
    }

    /**
     * Check whether the writing tools are enabled
     *
     * @param context Context
     * @return true is enabled
     */
    public static boolean isWritingToolsEnabled(Context context) {
        // Only an exact value of 1 counts; a read failure is logged and returns false.
        if (context == null) {
            return false;
        }
        boolean isEnabled = false;
        try {
            isEnabled = Settings.Global.getInt(context.getContentResolver(),
                    "hnoffice_writingtools_open", 0) == 1;
        } catch (Exception e) {
            Log.e("CommonUtils", "isSupportWritingTools exception: " + e.getMessage());
        }
        return isEnabled;
    }

    /**
     * Check whether the YOYO image agent supports transgate
     *
     * @param context Context
     * @return true is Support
     */
    public static boolean isSupportYoYoImage(Context context) {
        // Off unless the global setting is exactly 1.
        if (context == null) {
            return false;
        }
        return Settings.Global.getInt(context.getContentResolver(),
                "yoyo_image_agent_support_transgate", 0) == 1;
    }

    /**
     * During OOBE, lock the orientation to portrait on non-foldable phones and expanded small
     * fold screens, otherwise keep it unspecified
     *
     * @param activity Activity
     */
    public static void handleOobeOrientation(Activity activity) {
        // Outside OOBE the orientation is left untouched; the non-folding case covers any device
        // not in display mode 1 and not a small fold, which includes folded large foldables.
        if (checkIsFromOobe(activity.getApplicationContext())) {
            boolean isNonFolding = !isFoldExpandState() && !isSmallFoldScreen();
            boolean isSmallFoldExpand = isSmallFoldScreen() && isFoldExpandState();
            if (isNonFolding || isSmallFoldExpand) {
                // Pads keep the unspecified orientation even when the fold checks would lock
                // phones to portrait.
                if (UiUtils.isPad()) { // Keep default behavior on Pad
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    /**
     * The count grows until it exceeds 10: from 10 it becomes 11, and from 11 onward it stays
     * unchanged.
     */
    public static void incrementDropCount(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences(
                        "longpress_suspend_guide_preferences",
                        Context.MODE_PRIVATE);
        int currentCount = sp.getInt("dropCount", 0);
        if (currentCount > 10) {
            return;
        }
        int newDropCount = currentCount + 1;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("dropCount", newDropCount);
        // apply writes asynchronously, so a read right after sees the new value in memory before
        // it reaches disk.
        editor.apply();
    }

    /**
     * Check whether the drop guide may still be shown: the drop count is below the limit and
     * neither the drag guide nor the drop area guide has been shown.
     *
     * @param context Context
     * @return is count high
     */
    public static boolean isDropCountGreaterLess(Context context) {
        // True while fewer than 10 drops were counted and neither the drag guide nor the drop area
        // guide has been completed or shown.
        SharedPreferences sp =
                context.getSharedPreferences(
                        "longpress_suspend_guide_preferences",
                        Context.MODE_PRIVATE);
        int currentCount = sp.getInt("dropCount", 0);
        Log.d("CommonUtils", "isDropCountGreaterLess: currentCount " + currentCount);
        return currentCount < 10
                && !DragAndKnuckleNewGuideManager.getInstance().isDragGuideCompleted(context)
                && !DragAndKnuckleNewGuideManager.getInstance().isShownDropAreaGuide(context);
    }

    /**
     * Check whether the split screen is left-right
     *
     * @param context Context
     * @return is left-right split
     */
    public static boolean isLandScape(Context context) {
        // Reads the split screen info bundle; a missing bundle or key means not left-right.
        BaseBundle splitScreenInfo = HnSplitScreenManagerEx.getSplitScreenInfo();
        if (splitScreenInfo == null) {
            Log.d("CommonUtils", "isLandScape Bundle is NULL");
            return false;
        }
        boolean isLeftRightSplit = splitScreenInfo.getBoolean("isLeftRightSplit", false);
        Log.i("CommonUtils", "is_landscape = " + isLeftRightSplit);
        return isLeftRightSplit;
    }

    /**
     * Calls the static getCurrentScene by reflection; scene 1 counts as the privacy moment, and
     * any reflection failure returns false.
     */
    public static boolean isInPrivacyMoment() {
        try {
            String clsName = "com.hihonor.android.app.usescene.UseSceneManager";
            Class<?> clzUseSceneManager = Class.forName(clsName);
            Method method = clzUseSceneManager.getDeclaredMethod("getCurrentScene");
            int result = (Integer) method.invoke(null);
            return result == 1;
        } catch (InvocationTargetException e) {
            Log.e("CommonUtils", "PrivacyMomentModeLauncher Utilities reflect "
                    + "InvocationTargetException");
        } catch (NoSuchMethodException e) {
            Log.e("CommonUtils", "PrivacyMomentModeLauncher Utilities reflect "
                    + "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            Log.e("CommonUtils", "PrivacyMomentModeLauncher Utilities reflect "
                    + "IllegalAccessException");
        } catch (ClassNotFoundException e) {
            Log.e("CommonUtils", "PrivacyMomentModeLauncher Utilities reflect "
                    + "ClassNotFoundException");
        }
        return false;
    }

    /**
     * getTopActivityAdaptNotchState
     *
     * @return boolean
     */
    public static boolean isTopActivityAdaptNotch() {
        // Resolves the notch state for the top full-screen package and compares it with the
        // TOP_ACTIVITY_NOTCH_STATE_USED constant; a non-Integer result or any reflection failure
        // returns false.
        try {
            Method getTopActivityAdaptNotchStateMethod = WindowManagerEx.class
                    .getMethod("getTopActivityAdaptNotchState", String.class);
            String topActivityPkg = getTopActivityTaskNameFullScreen();
            Log.i("CommonUtils", "isTopActivityAdaptNotch topPkg:", topActivityPkg);
            Object result = getTopActivityAdaptNotchStateMethod.invoke(null, topActivityPkg);
            if (result instanceof Integer) {
                Log.i("CommonUtils", "isTopActivityAdaptNotch res:", result);
                Field field = WindowManagerEx.LayoutParamsEx.class
                        .getField("TOP_ACTIVITY_NOTCH_STATE_USED");
                return (Integer) result == field.getInt(null);
            }
        } catch (NoSuchMethodException | NoSuchFieldException e) {
            Log.e("CommonUtils", "getTopActivityAdaptNotchState no method or field");
        } catch (IllegalAccessException | InvocationTargetException e) {
            Log.e("CommonUtils", "getTopActivityAdaptNotchState IllegalAccessException or "
                    + "InvocationTargetException");
        }
        return false;
    }

    /**
     * get VersionCode
     *
     * @param context Context
     * @param pkg package name
     * @return the version code as long
     */
    public static long getVerCode(Context context, String pkg) {
        // Returns -1 for bad arguments or a missing package, otherwise the long version code; the
        // flags value is passed as is.
        if (context == null || TextUtils.isEmpty(pkg)) {
            Log.w("CommonUtils", "getVerCode, param error");
            return -1;
        }

        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(pkg, 16384);
            if (packageInfo != null) {
                return packageInfo.getLongVersionCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("CommonUtils", "getVerCode， " + pkg + " not found");
        }
        return -1;
    }

    /**
     * Check whether the service of the dock item is available
     *
     * @param context Context
     * @param serviceId serviceId
     * @return true is Available
     */
    public static boolean isServiceAvailable(Context context, DockItemInfo serviceId) {
        // Items with the favorites add action are always available; other items need app clip and
        // deep link info.
        if (serviceId == null) {
            Log.w("CommonUtils", "isServiceAvailable, dockItemInfo null");
            return false;
        }
        if ("com.hihonor.intent.utilities.favorites.ADD".equals(serviceId.getAction())) {
            return true;
        }
        if (serviceId.getAppClipInfo() == null
                || serviceId.getAppClipInfo().deepLinkInfo == null) {
            Log.w("CommonUtils", "isServiceAvailable, appClipInfo error");
            return false;
        }

        String serverId = serviceId.getAppClipInfo().appClipId;
        String pkg;
        String diffPkg;
        NativeAppLink deepLinkInfoPkg =
                serviceId.getAppClipInfo().deepLinkInfo.nativeAppLink;
        DeepLinkInfo deepLinkInfo = serviceId.getAppClipInfo().deepLinkInfo;
        // A link-based deep link passes its package and URL on; otherwise the native activity's
        // package and class name are used, and the check verifies the target.
        if (deepLinkInfoPkg != null) {
            pkg = deepLinkInfo.nativeAppLink.pkgName;
            diffPkg = deepLinkInfo.nativeAppLink.url;
        } else {
            if (deepLinkInfo.nativeAppActivity == null) {
                Log.w("CommonUtils", "isServiceAvailable, deepLinkInfo error");
                return false;
            }
            pkg = deepLinkInfo.nativeAppActivity.pkgName;
            diffPkg = deepLinkInfo.nativeAppActivity.activityName;
        }

        // The second argument carries the package and the third the link URL or activity class
        // name, whatever the parameter names below suggest.
        return isServiceAvailable(context, pkg, diffPkg, true, serverId);
    }

    public static boolean isServiceAvailable(Context context, String serviceId, String pkg,
                                             boolean verifyUrl, String checkServiceId) {
        // The collect center package is always available, even without a context.
        if ("com.hihonor.collectcenter".equals(serviceId)) {
            return true;
        }
        if (context == null || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(pkg)) {
            Log.w("CommonUtils", "isServiceAvailable, param error, serviceId: " + checkServiceId);
            return false;
        }
        // The "saveToMagicPortal" target needs no check.
        if ("saveToMagicPortal".equals(pkg)) {
            return true;
        }
        // UI agent links only need the package to be installed; they are not resolved as intents.
        if (isUIAgentDeeplink(pkg)) {
            return HispInfoManager.isAppInstalled(context, serviceId);
        }
        // A target with a scheme is treated as a deep link uri; a plain string is treated as an
        // activity class name.
        Uri url = Uri.parse(pkg);
        if (url.getScheme() != null) {
            return checkDeeplink(context, serviceId, url, verifyUrl, checkServiceId);
        } else {
            // With verifyUrl the activity must also be enabled; without it, only its existence is
            // checked.
            if (verifyUrl) {
                return isActivityEnabled(context, serviceId, pkg, checkServiceId);
            } else {
                return isActivityExist(context, serviceId, pkg, checkServiceId);
            }
        }
    }

    /**
     * isActivityEnabled
     *
     * @param context Context
     * @param serviceId serviceId
     * @param pkg package name
     * @param checkServiceId check ServiceId
     * @return  is success
     */
    public static boolean isActivityEnabled(
            Context context, String serviceId, String pkg, String checkServiceId) {
        // Honours runtime component state first: explicitly enabled gives true, the default state
        // falls back to the manifest's enabled attribute, and any other state gives false.
        if (context == null || serviceId == null || pkg == null) {
            Log.w("CommonUtils", "isActivityEnabled, param error, serviceId: " + checkServiceId);
            return false;
        }
        ComponentName component = new ComponentName(serviceId, pkg);
        try {
            int enabledSetting = context.getPackageManager().getComponentEnabledSetting(component);
            if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                ActivityInfo activityInfo = context.getPackageManager()
                        .getActivityInfo(component, 0);
                if (!activityInfo.enabled) {
                    Log.w("CommonUtils", "isActivityEnabled, " + checkServiceId
                            + ": " + enabledSetting);
                }
                return activityInfo.enabled;
            }
            if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                return true;
            }
            Log.w("CommonUtils", "isActivityEnabled, " + checkServiceId + ": " + enabledSetting);
            return false;
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            Log.w("CommonUtils", "isActivityEnabled error, " + e);
            return false;
        }
    }

    /**
     * isActivityExist
     *
     * @param context Context
     * @param serviceId serviceId
     * @param pkg package name
     * @param checkServiceId check ServiceId
     * @return  is activity Exist
     */
    public static boolean isActivityExist(
            Context context, String serviceId, String pkg, String checkServiceId) {
        // Only checks that the activity is declared; the flags value is passed as is and the
        // enabled state is ignored.
        if (context == null || TextUtils.isEmpty(serviceId) || TextUtils.isEmpty(pkg)) {
            Log.w("CommonUtils", "isActivityExist failed, param error, serviceId: "
                    + checkServiceId);
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        ComponentName component = new ComponentName(serviceId, pkg);
        try {
            ActivityInfo activityInfo = packageManager
                    .getActivityInfo(component, 512);
            if (activityInfo == null) {
                Log.w("CommonUtils", "isActivityExist, activityInfo null, serviceId: "
                        + checkServiceId);
            }
            return activityInfo != null;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.w("CommonUtils", "isActivityExist, NameNotFoundException, serviceId: "
                    + checkServiceId);
            return false;
        }
    }

    /**
     * check is app suggestion enable from user secure fill
     *
     * @param context context
     * @return bool
     */
    public static boolean isAppSuggestionEnable(Context context) {
        // Reads a per-user JSON object from global settings; status_agreement equal to 1 enables
        // it, while a missing key, empty setting or parse error give false.
        boolean configSupport = false;
        String key = "yoyoassistantsettings_" + UserHandleEx.myUserId();
        String jsonString = Settings.Global.getString(context.getContentResolver(), key);
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject jsonObject = new JSONObject(jsonString);
                String statusAgreementKey = "status_agreement";
                int enableValue = jsonObject.optInt(statusAgreementKey, 0);
                Log.i("CommonUtils", "The enableValue is " + enableValue);
                return enableValue == 1;
            }
        } catch (JSONException e) {
            Log.e("CommonUtils", "Json parsing failed.");
        }
        return configSupport;
    }

    /**
     * Check whether the package name is a CTS or GTS package
     *
     * @param item input item
     * @return bool value
     */
    public static boolean isPackNameCts(String item) {
        // Matches names containing ".cts" after "android", for example "android.app.cts" has
        // ".cts" at 11 after "android" at 0.
        if (item == null) {
            return false;
        }
        String str = ".cts";
        int ctsIndex = item.indexOf(str);
        if (ctsIndex > 0) {
            int androidIndex = item.indexOf("android");
            if (androidIndex > -1 && ctsIndex > androidIndex) {
                return true;
            }
        }

        // The search for ".gts" starts right after the 18-character prefix that startsWith
        // requires, so the marker must follow that prefix.
        int indexGts = item.indexOf(".gts", 18);
        return indexGts > -1 && item.startsWith("com.google.android");
    }

    /**
     * Check whether the parallel space portal entry is hidden
     *
     * @param context context
     * @return bool value
     */
    public static boolean isParallelSpaceHide(Context context) {
        // Reads the per-user secure setting for the foreground user; only 1 means hidden.
        if (context == null) {
            return false;
        }
        return SettingsEx.Secure.getIntForUser(context.getContentResolver(),
                "parallel_space_hide_portal_entry", 0, ActivityManagerEx.getCurrentUser()) == 1;
    }

    /**
     * True when any visible task in window mode 5 has the given package as its top activity; a
     * null task list returns false.
     */
    public static boolean isInMultiWindowModeNew(String packageName) {
        Class clazz;
        Field field;
        int windowMode;
        ComponentName topActivity;
        final List<ActivityManager.RunningTaskInfo> taskInfos = ActivityManagerEx.getVisibleTasks();
        if (taskInfos == null) {
            Log.e("CommonUtils", "isInMultiWindowModeNew taskInfos is null");
            return false;
        }
        for (ActivityManager.RunningTaskInfo runningTaskInfo : taskInfos) {
            if (runningTaskInfo == null) {
                continue;
            }
            try {
                if (runningTaskInfo.getClass().getSuperclass() == null) {
                    continue;
                }
                clazz = runningTaskInfo.getClass().getSuperclass();
                field = clazz.getDeclaredField("windowMode");
                if (field == null) {
                    continue;
                }

                windowMode = field.getInt(runningTaskInfo);
                // Tasks in other modes are skipped, and a reflection failure skips only that task.
                if (windowMode == 5) {
                    topActivity = runningTaskInfo.topActivity;
                    if (topActivity != null
                            && Objects.equals(topActivity.getPackageName(), packageName)) {
                        return true;
                    }
                } else {
                    continue;
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.e("CommonUtils",
                        "isInMultiWindowModeNew -> NoSuchField or IllegalAccess Exception.");
            }
        }

        return false;
    }

    /**
     * Check whether the phone is rotated by 90 degrees
     *
     * @param context context
     * @return bool value
     */
    public static boolean isPhoneAnd90Horizontal(Context context) {
        // Tablets always return false; phones return true only at display rotation 90.
        if (context == null) {
            Log.w("CommonUtils", "isPhoneAnd90Horizontal, context is null");
            return false;
        }
        if (UiUtils.isPad()) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager != null
                && windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_90;
    }

    /**
     * Check whether the phone is rotated by 270 degrees
     *
     * @param context context
     * @return bool value
     */
    public static boolean isPhoneAnd270Horizontal(Context context) {
        // Same as the 90-degree check but for rotation 270.
        if (context == null) {
            Log.w("CommonUtils", "isPhoneAnd270Horizontal, context is null");
            return false;
        }
        if (UiUtils.isPad()) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager != null
                && windowManager.getDefaultDisplay().getRotation() == Surface.ROTATION_270;
    }

    /**
     * Check whether the device supports the new simple mode
     *
     * @return bool value
     */
    public static boolean isSupportSimpleMode() {
        // Reads the property on each call; absent means unsupported.
        return SystemPropertiesEx.getBoolean("msc.config.newsimple", false);
    }

    /**
     * Check whether the new simple mode switch is on
     *
     * @param context context
     * @return bool value
     */
    public static boolean isSimpleModeSwitchOn(Context context) {
        // Support is checked before the context, so unsupported devices return false even with a
        // null context.
        if (!isSupportSimpleMode()) {
            return false;
        }
        if (context == null) {
            Log.e("CommonUtils", "resolver is null");
            return false;
        }
        return Settings.System.getInt(context.getContentResolver(), "new_simple_mode", 0) == 1;
    }

    /**
     * Check whether single hand mode is active
     *
     * @param context context
     * @return bool value
     */
    public static boolean isSingleHandMode(Context context) {
        // Any non-empty value of the setting means single-hand mode is active; the context must
        // not be null.
        return !TextUtils.isEmpty(
                Settings.Global.getString(context.getContentResolver(), "single_hand_mode"));
    }

    /**
     * Check whether this is an oversea version
     *
     * @return bool value
     */
    public static boolean isOverseaVersion() {
        // Fixed at class load from the region property.
        return IS_OVERSEA_VERSION;
    }

    /**
     * initPcLauncherState
     * Register content observer for is_hn_desktop_mode value changes
     *
     * @param context The context
     */
    public static void initPcLauncherState(Context context) {
        // Only tablets whose support level is at least 2 track the desktop mode; others return at
        // once, so the cached flag stays false.
        if (!IS_TABLET || context == null) {
            return;
        }

        Context appContext = context.getApplicationContext();

        int support = Settings.Global.getInt(appContext.getContentResolver(),
                "is_support_hn_pcLauncher", 0);
        if (support < 2) {
            return;
        }

        // Refreshes the cache on every call, even when the observer already exists.
        sIsPcLauncherCache = isPcLauncherMode(appContext);
        Log.i("CommonUtils", "initPcLauncherState: sIsPcLauncherCache=" + sIsPcLauncherCache);

        if (sPcLauncherObserver == null) {
            // The observer runs on the main looper and re-reads the setting on each change; it
            // keeps the application context of the call that created it.
            sPcLauncherObserver = new ContentObserver(
                    new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    Log.i("CommonUtils", "PC Launcher state changed");
                    updatePcLauncherCache(appContext);
                }
            };
            // Registered only once; later calls see a non-null observer and skip registration.
            appContext.getContentResolver().registerContentObserver(
                    Settings.Global.getUriFor("is_hn_desktop_mode"),
                    false,
                    sPcLauncherObserver
            );
            Log.i("CommonUtils", "initPcLauncherState: observer registered");
        }
    }

    /**
     * uninitPcLauncherState
     * Unregister content observer for PC Launcher mode changes
     *
     * @param context The context
     */
    public static void uninitPcLauncherState(Context context) {
        // Clears the field so that a later initPcLauncherState registers again; with a null
        // context the observer stays registered.
        if (sPcLauncherObserver != null && context != null) {
            context.getContentResolver().unregisterContentObserver(
                    sPcLauncherObserver);
            sPcLauncherObserver = null;
            Log.i("CommonUtils", "uninitPcLauncherState: observer unregistered");
        }
    }

    /**
     * updatePcLauncherCache
     * Update the cached PC Launcher mode state
     *
     * @param context The context
     */
    private static void updatePcLauncherCache(Context context) {
        // Re-reads the setting into the volatile cache, logging the old and new values.
        if (context == null) {
            Log.w("CommonUtils", "updatePcLauncherCache: context is null");
            return;
        }
        boolean oldValue = sIsPcLauncherCache;
        sIsPcLauncherCache = isPcLauncherMode(context);
        Log.i("CommonUtils", "updatePcLauncherCache: " + oldValue
                + " -> " + sIsPcLauncherCache);
    }

    /**
     * Check if device is in PC Launcher mode with context
     *
     * @param context The context
     * @return true if in PC Launcher mode
     */
    public static boolean isPcLauncherMode(Context context) {
        // Any positive value of the desktop mode setting counts; non-tablets always return false.
        if (!IS_TABLET || context == null) {
            return false;
        }

        int desktopDisplayState = Settings.Global.getInt(context.getContentResolver(),
                "is_hn_desktop_mode", 0);

        return desktopDisplayState > 0;
    }

    /**
     * Check if device is in PC Launcher mode using cached value
     *
     * @return true if in PC Launcher mode
     */
    public static boolean isPcLauncherMode() {
        // Returns the cached flag, which stays false until initPcLauncherState has run with the
        // feature supported.
        if (!IS_TABLET) {
            return false;
        }
        return sIsPcLauncherCache;
    }

    /**
     * Set whether there is an atomic MagicPortal activity created
     */
    public static void setHasAtomicMagicPortalActivityCreated(boolean hasCreated) {
        // Plain setter with no synchronization; the value is only read back by the getter below.
        mHasAtomicMagicPortalActivityCreated = hasCreated;
    }

    /**
     * Get whether there is an atomic MagicPortal activity created
     */
    public static boolean isHasAtomicMagicPortalActivityCreated() {
        // Returns whatever was last set, false by default.
        return mHasAtomicMagicPortalActivityCreated;
    }
}
