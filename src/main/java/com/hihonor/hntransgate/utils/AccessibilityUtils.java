/*
 * Speaks announcements for drag and side-bar events when a screen reader is on, and tracks whether
 * one is. All state is static: initAccessibilityState or announceStr stores the context, the view
 * that announces and the screen reader flag, and every announce method reads all three.
 * registerAccessibilityObserver keeps the flag current by re-evaluating it when the system screen
 * reader setting changes. A screen reader counts as on when that setting is 1 or any service in a
 * fixed list of third-party readers is enabled.
 */
package com.hihonor.hntransgate.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.hihonor.hnmagicportal.R;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class AccessibilityUtils {
    /**
     * 定义TAG
     */
    private static final String TAG = "AccessibilityUtils";

    /**
     * 屏幕阅读器是否开启
     */
    private static boolean sIsScreenReaderEnable;

    /**
     * 用来发送无障碍通知的view
     */
    private static View sAnnounceView;

    /**
     * 全局应用的上下文
     */
    private static Context sContext;

    /**
     * Single shared observer; non-null means it is registered, which makes repeated registration a
     * no-op until unRegisterAccessibilityObserver clears it.
     */
    private static ContentObserver sAccessibilityObserver;

    /**
     * Component names matched by substring against each enabled service entry; an entry that
     * contains any of them counts as a screen reader.
     */
    private static final ArrayList<String> SCREEN_READER_APP_LIST =
            new ArrayList<>(
                    Arrays.asList(
                            "com.bjbyhd.voiceback/com.bjbyhd.voiceback.BoyhoodVoiceBackService",
                            "com.android.tback/net.tatans.soundback.SoundBackService",
                            "com.dianming.phoneapp/com.dianming.phoneapp.MyAccessibilityService",
                            "com.nirenr.talkman/com.nirenr.talkman.TalkManAccessibilityService"));

    private static boolean isOtherScreenReaderEnable(Context context) {
        boolean appScreenReaderEnable = false;
        if (context == null) {
            Log.e(TAG, "isOtherScreenReaderEnable context is null");
            return appScreenReaderEnable;
        }

        ContentResolver resolver = context.getContentResolver();
        String list =
                Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The secure setting is a colon-separated list, so "a/b:c/d" splits into "a/b" and "c/d".
        // The loop stops at the first matching entry, and a null or empty list yields false.
        if (list != null && !list.isEmpty()) {
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(list);
            while (!appScreenReaderEnable && splitter.hasNext()) {
                String str = splitter.next();
                for (String screenReaderApp : SCREEN_READER_APP_LIST) {
                    if (str.contains(screenReaderApp)) {
                        appScreenReaderEnable = true;
                        Log.i(TAG, "Contain screenReaderApp: " + str);
                        break;
                    }
                }
            }
        }
        Log.i(TAG, "isOtherScreenReaderEnable appScreenReaderEnable: "
                + appScreenReaderEnable);
        return appScreenReaderEnable;
    }

    public static boolean isScreenReaderEnable(Context context) {
        if (context == null) {
            Log.e(TAG, "context is null");
            return false;
        }
        // The system screen reader flag defaults to 0, so a missing setting means off; the
        // third-party list is consulted only when the flag is not 1.
        boolean accessibilityEnable = Settings.Secure.getInt(context.getContentResolver(),
                "accessibility_screenreader_enabled", 0) == 1;
        return accessibilityEnable || isOtherScreenReaderEnable(context);
    }

    /**
     * 获取开门动作的发送通知的内容描述
     *
     * @param isLeft 二级侧边栏显示的位置，为true为左侧
     */
    public static void announceForOpenDoor(boolean isLeft) {
        // Does nothing unless the cached flag is true; when it is, sContext and sAnnounceView are
        // used without checks, so initAccessibilityState must have run first. The side text fills
        // both side placeholders, and the app name fills both name placeholders of the tip.
        if (sIsScreenReaderEnable) {
            String desc =
                    isLeft
                            ? sContext.getString(R.string.orientation_left)
                            : sContext.getString(R.string.orientation_right);
            sAnnounceView.announceForAccessibility(sContext.getString(
                    R.string.open_door_accessibility_tips, sContext.getString(R.string.app_name),
                    desc, desc, sContext.getString(R.string.app_name)));
        }
    }

    /**
     * @param isLeft 二级侧边栏在哪一侧,true在左侧，flase在右侧
     */
    public static void announceForPressOpenDoor(boolean isLeft) {
        // Interrupts the speech in progress before announcing the press, so the side hint is not
        // queued behind earlier feedback.
        if (sIsScreenReaderEnable) {
            ((AccessibilityManager) sContext.getSystemService(
                    Context.ACCESSIBILITY_SERVICE)).interrupt();
            String desc =
                    isLeft
                            ? sContext.getString(R.string.orientation_left)
                            : sContext.getString(R.string.orientation_right);
            sAnnounceView.announceForAccessibility(
                    sContext.getString(R.string.press_desc_accessibility, desc, desc));
        }
    }

    /**
     * @param isLeft 二级侧边栏在哪一侧,true在左侧，flase在右侧
     */
    public static void announceForPressGuide(boolean isLeft) {
        if (sIsScreenReaderEnable) {
            String desc =
                    isLeft
                            ? sContext.getString(R.string.orientation_left)
                            : sContext.getString(R.string.orientation_right);
            sAnnounceView.announceForAccessibility(
                    String.format(sContext.getString(R.string.press_drag_desc_accessibility), desc));
        }
    }

    /**
     * 获取选择服务的发送通知的内容描述
     *
     * @param serviceName 选择的服务名称描述
     */
    public static void announceForSelectService(String serviceName) {
        if (sIsScreenReaderEnable) {
            // The current utterance is cut off first only in the oversea build; otherwise the
            // service name is queued after whatever is being spoken.
            if (CommonUtils.isOverseaVersion()) {
                ((AccessibilityManager) sContext.getSystemService(
                        Context.ACCESSIBILITY_SERVICE)).interrupt();
            }
            sAnnounceView.announceForAccessibility(
                    sContext.getString(R.string.service_select_accessibility_tips, serviceName));
        }
    }

    public static void announceForLeaveService() {
        if (sIsScreenReaderEnable) {
            ((AccessibilityManager) sContext.getSystemService(
                    Context.ACCESSIBILITY_SERVICE)).interrupt();
            sAnnounceView.announceForAccessibility(
                    sContext.getString(R.string.press_drag_leave_accessibility));
        }
    }

    public static void announceForCircleOpenDoor() {
        if (sIsScreenReaderEnable) {
            sAnnounceView.announceForAccessibility(
                    sContext.getString(R.string.circle_desc_accessibility));
        }
    }

    public static void announceForCloseDoor() {
        if (sIsScreenReaderEnable) {
            if (CommonUtils.isOverseaVersion()) {
                ((AccessibilityManager) sContext.getSystemService(
                        Context.ACCESSIBILITY_SERVICE)).interrupt();
            }
            String packageName = sContext.getString(R.string.app_name);
            sAnnounceView.announceForAccessibility(sContext.getResources().getString(
                    R.string.close_door_accessibility_tips, packageName));
        }
    }

    public static void announceForGuide() {
        if (sIsScreenReaderEnable) {
            String packageName = sContext.getString(R.string.app_name);
            sAnnounceView.announceForAccessibility(String.format(
                    sContext.getString(R.string.guide_area_accessibility_tips), packageName));
        }
    }

    /**
     * 获取actionbar返回键的内容描述
     */
    public static String getActionBarBackDesc(Context context) {
        // Starts empty, so a null context or a missing resource returns an empty string rather
        // than throwing.
        String desc = "";
        if (context == null) {
            Log.w(TAG, "getActionBarBackDesc context is null");
            return desc;
        }

        try {
            Resources res = context.getResources();
            if (res != null) {
                // getIdentifier accepts the full package:type/name form and returns 0 if the
                // framework lacks the string; getString(0) then throws NotFoundException, which
                // the catch turns into the empty result.
                int backResId = res.getIdentifier("@android:string/action_bar_up_description",
                        "string", "android");
                desc = context.getString(backResId);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "getActionBarBackDesc res id is not found");
        }
        return desc;
    }

    /**
     * 获取应用当前无障碍状态
     *
     * @param context 应用上下文
     * @param announceView 用来发送通知的view
     */
    public static void initAccessibilityState(Context context, View announceView) {
        sContext = context;
        sAnnounceView = announceView;
        // The flag is recomputed on every call, so the latest init decides which view, context and
        // state later announcements use.
        sIsScreenReaderEnable = isScreenReaderEnable(context);
        Log.i(TAG, "Accessibility state in current drag event: " + sIsScreenReaderEnable);
    }

    public static synchronized void registerAccessibilityObserver(final Context context) {
        if (context == null) {
            Log.e(TAG, "registerAccessibilityObserver context is null");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        if (sAccessibilityObserver == null) {
            // new Handler() binds to the calling thread's Looper, so registration must happen on a
            // thread that has one. onChange runs there and re-reads the flag with the context
            // captured at the first registration.
            sAccessibilityObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    Log.i(TAG, "Accessibility state changed");
                    sIsScreenReaderEnable = isScreenReaderEnable(context);
                }
            };
            Log.i(TAG, "Register accessibility observer");
            // Only the system screen reader key and its descendant URIs are watched; toggling a
            // listed third-party reader is picked up at the next change of that key or the next
            // init.
            resolver.registerContentObserver(
                    Settings.Secure.getUriFor("accessibility_screenreader_enabled"),
                    true, sAccessibilityObserver);
        }
    }

    public static synchronized void unRegisterAccessibilityObserver(Context context) {
        if (context == null) {
            Log.w(TAG, "unRegisterAccessibilityObserver context is null");
            return;
        }
        if (sAccessibilityObserver != null) {
            Log.i(TAG, "unRegisterAccessibilityObserver");
            ContentResolver resolver = context.getContentResolver();
            // Nulling the field after unregistering lets a later registerAccessibilityObserver
            // create and register a fresh observer.
            resolver.unregisterContentObserver(sAccessibilityObserver);
            sAccessibilityObserver = null;
        }
    }

    public static void announceStr(View view, String announceStr) {
        // Replaces the shared context and announce view with this view's, so later announce
        // methods also speak through it.
        initAccessibilityState(view.getContext(), view);
        if (sIsScreenReaderEnable) {
            sAnnounceView.announceForAccessibility(announceStr);
        }
    }
}
