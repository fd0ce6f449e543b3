/*
 * Holds lookup tables shared across the feature. Two device traits are read from system properties
 * once, when the class loads. The rest are lists of ID strings, package-name lists, and a map from
 * package name to activity class names. The static blocks fill the map and the two task lists
 * after the field initializers, in the order they appear in the source. Most fields are static and
 * public, and several are not final, so any class can change them at runtime.
 */
package com.hihonor.hntransgate.utils;

import com.hihonor.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declared abstract so it cannot be instantiated directly; every member is static and is read
 * through the class.
 */
public abstract class TransGateConstants {
    // 是否是平板设备
    public static boolean isTable = "tablet".equals(SystemPropertiesEx.get("ro.build.characteristics", "default"));
    /**
     * Neither limit is final, so any caller can reassign it. The two values are distinct, so they
     * can be compared against each other.
     */
    public static int WORD_LIMIT = 1;
    public static int FILE_LIMIT = 2;
    /**
     * Copying into an ArrayList makes the list resizable. A bare Arrays.asList would be
     * fixed-size. The final modifier only pins the reference, not the contents.
     */
    public static final List<String> FESTIVAL_2026_SERVICE_ID_LIST = new ArrayList<String>(
            Arrays.asList("434012346776551424", "419226097603837952"));

    // 圆角半径属性
    public static final String FILLET_RADIUS_SIZE = SystemPropertiesEx.get("ro.config.fillet_radius_size", "");
    /**
     * Falls back to false when the property is absent. Like isTable, it is evaluated once per
     * process, so later property changes are not seen.
     */
    public static final boolean IS_HW_MULTIWINDOW_SUPPORTED = SystemPropertiesEx.getBoolean(
            "msc.config.multiwindow_optimization", false);
    /*
     * yoyo生图类agent id集合
     */
    public static final List<String> YOYO_IMAGE_AGENT_ID = new ArrayList<String>(
            Arrays.asList("436314464644497408", "436967075127230464"));

    /*
     * 源场景是以下包名时需特殊处理开门
     */
    public static final List<String> OPEN_DOOR_SPECIAL_PACKAGES = new ArrayList<String>(
            Arrays.asList("com.hihonor.notepad", "com.hihonor.filemanager", "com.hihonor.hnoffice",
                    "com.hihonor.hnofficelauncher", "com.hihonor.collectcenter"));

    /*
     * 源场景是以下包名时不开门
     */
    public static final List<String> OPEN_DOOR_BAD_PACKAGES = new ArrayList<String>(
            Arrays.asList("com.hihonor.desktop.systemui", "com.hihonor.android.launcher", "com.hihonor.hndockbar",
                    "com.hihonor.hnmagicportal"));

    /*
     * DY token id集合
     */
    public static final List<String> DY_TOKEN_ID = new ArrayList<String>(
            Arrays.asList("156532429186662400", "134646028472156160"));

    /*
     * DY 直达 id集合
     */
    public static final List<String> DY_DIRECT_ID = new ArrayList<String>(
            Arrays.asList("284859911991459840", "292443038137974784"));

    /*
     * 需要全屏处理的包名，值为对应的activity列表
     */
    public static Map<String, List<String>> SERVICE_FULL_SCREEN = new HashMap<>();

    /*
     * 需要清除任务栈的包名
     */
    public static List<String> PACKAGE_CLEAR_TASK;

    /*
     * 不清除任务栈的包名
     */
    public static List<String> PACKAGE_NO_CLEAR_TASK;

    static {
        // A null value means the package is listed with no activity names; a non-null value names
        // specific activity classes. HashMap accepts null values, so use containsKey to tell
        // whether a package is listed. A get(...) != null check would miss every null entry.
        // Callers must also handle the null list.
        SERVICE_FULL_SCREEN.put("com.instagram.android", null);
        SERVICE_FULL_SCREEN.put("org.mozilla.firefox", null);
        SERVICE_FULL_SCREEN.put("photocollage.photoeditor.collagemaker", null);
        SERVICE_FULL_SCREEN.put("photoeditor.layout.collagemaker", null);
        SERVICE_FULL_SCREEN.put("videoeditor.videomaker.videoeditorforyoutube", null);
        SERVICE_FULL_SCREEN.put("com.imaginstudio.imagetools.pixellab", null);
        SERVICE_FULL_SCREEN.put("photo.editor.photoeditor.photoeditorpro", null);
        SERVICE_FULL_SCREEN.put("ru.dublgis.dgismobile", null);
        SERVICE_FULL_SCREEN.put("com.fujifilm.instaxminiLink", null);
        SERVICE_FULL_SCREEN.put("com.yandex.browser", null);
        // Arrays.asList yields a fixed-size list, and the singletonList entries below are
        // immutable. Callers therefore cannot add activities to any value in place.
        SERVICE_FULL_SCREEN.put("com.hihonor.fileservice",
                Arrays.asList("com.hihonor.fileservice.writingtools.view.AIReadWriteToolsActivity"));
        SERVICE_FULL_SCREEN.put("com.grabtaxi.passenger", null);
        SERVICE_FULL_SCREEN.put("com.lazada.android", null);
        SERVICE_FULL_SCREEN.put("com.google.android.keep", null);
        SERVICE_FULL_SCREEN.put("com.hihonor.android.instantshare", null);
        SERVICE_FULL_SCREEN.put("com.ss.android.ugc.trill",
                Collections.singletonList("com.ss.android.ugc.aweme.share.SystemShareActivity"));
        SERVICE_FULL_SCREEN.put("com.zhiliaoapp.musically",
                Collections.singletonList("com.ss.android.ugc.aweme.share.SystemShareActivity"));
        SERVICE_FULL_SCREEN.put("com.baidu.netdisk",
                Collections.singletonList("com.baidu.netdisk.ui.DefaultMainActivity"));
        SERVICE_FULL_SCREEN.put("com.anthropic.claude", null);
        SERVICE_FULL_SCREEN.put("com.android.chrome", null);
        SERVICE_FULL_SCREEN.put("com.hihonor.tips", null);
    }

    static {
        // List.of builds an immutable list that rejects nulls, so add or remove throws
        // UnsupportedOperationException. This differs from PACKAGE_NO_CLEAR_TASK, which is a
        // mutable ArrayList.
        PACKAGE_CLEAR_TASK = List.of(
                "com.google.android.apps.translate",
                "com.pinterest");
    }

    static {
        // Wrapped in an ArrayList so the contents can be changed at runtime, unlike the List.of
        // list above.
        PACKAGE_NO_CLEAR_TASK = new ArrayList<>(
                Arrays.asList(
                        "com.UCMobile",
                        "com.tencent.mtt"));
    }
}
