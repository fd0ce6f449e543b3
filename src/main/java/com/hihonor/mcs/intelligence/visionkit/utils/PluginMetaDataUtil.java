/*
 * Queries the vision engine package and the device's chip algorithm config. getAllPluginNames and
 * getMetaData ask the PackageManager about one fixed engine package: the first returns its split
 * names only when it is a system app, and the second returns its manifest meta-data, which
 * getEngineVersion hands to EngineInfo. getSupportedChipAlgoList parses a fixed XML file for
 * pipeline names, while compareVersion and isContains are plain helpers for comparing dotted
 * versions and searching name arrays.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Xml;

import com.hihonor.mcs.intelligence.visionkit.data.EngineInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * PluginMetaDataUtil
 *
 */
public class PluginMetaDataUtil {
    /**
     * Fixed on-device config file read by getSupportedChipAlgoList; a missing or unreadable file
     * yields an empty list.
     */
    private static final String CHIP_ALGO_XML_PATH =
            "/odm/etc/camera/featureConfig/offlineAlgo/offlinealgo_feature.xml";

    private static final String TAG = "PluginMetaDataUtil";

    private static final String AI_PLUGIN_ENGINE_PACKAGE_NAME = "com.hihonor.visionengine";

    private PluginMetaDataUtil() {
    }

    /**
     * whether the package Info is system package
     *
     * @param packageInfo packageInfo for the package.
     * @return whether the package is system package.
     */
    private static boolean checkSystemPackage(PackageInfo packageInfo) {
        if (packageInfo == null) {
            VisionLog.error(TAG, "packageInfo is null");
            return false;
        }
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        if (appInfo == null) {
            VisionLog.error(TAG, "appInfo is null");
            return false;
        }
        // Only the FLAG_SYSTEM bit counts; a package without it is rejected by getAllPluginNames.
        boolean isSyspkg = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        VisionLog.info(TAG, "isSysPackageInstalled: " + isSyspkg);
        return isSyspkg;
    }

    /**
     * compare version.
     *
     * @param version1 version num
     * @param version2 version num
     * @return whether the version1 is higher than version2.
     */
    public static boolean compareVersion(String version1, String version2) {
        // A null on either side returns false.
        if (version1 != null && version2 != null) {
            String[] verArr1 = version1.split("\\.");
            String[] verArr2 = version2.split("\\.");
            // Only the shared leading components are compared, so "1.2" against "1.2.1" returns
            // false: extra trailing parts never make a version higher.
            int len = Math.min(verArr1.length, verArr2.length);

            boolean result = false;
            // The first differing component decides: "2.10" against "2.9" compares 10 with 9 and
            // returns true, equal components move on, and equal versions end with false.
            for (int i = 0; i < len; i++) {
                try {
                    if (Integer.parseInt(verArr1[i]) > Integer.parseInt(verArr2[i])) {
                        result = true;
                        break;
                    }
                    if (Integer.parseInt(verArr1[i]) < Integer.parseInt(verArr2[i])) {
                        break;
                    }
                } catch (NumberFormatException e) {
                    VisionLog.error(TAG, "compare version: number format exception.");
                }
            }
            return result;

        } else {
            return false;
        }
    }

    /**
     * get plugin names
     *
     * @param context context.
     * @return String[]
     */
    public static String[] getAllPluginNames(Context context) {
        if (context == null) {
            VisionLog.error(TAG, "getPluginNames: context is null.");
            return null;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            VisionLog.error(TAG, "getMetaData: packageManager is null.");
            return null;
        }

        PackageInfo packageInfo = null;
        String[] pluginNames = null;
        try {
            // A missing package leaves packageInfo null, which checkSystemPackage then rejects, so
            // null is returned.
            packageInfo = pm.getPackageInfo(AI_PLUGIN_ENGINE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            VisionLog.error(TAG, "getPluginNames: NameNotFoundException.");
        }
        if (!checkSystemPackage(packageInfo)) {
            VisionLog.error(TAG, "is not system package");
            return null;
        }
        if (packageInfo != null) {
            // splitNames lists the split APKs installed for the engine package and can be null
            // when there are none.
            pluginNames = packageInfo.splitNames;
        }
        return pluginNames;
    }

    /**
     * get engine version
     *
     * @param context context
     * @param key key
     * @return String
     */
    public static String getEngineVersion(Context context, String key) {
        // getMetaData may return null, which is passed to EngineInfo unchanged.
        Bundle metaData = getMetaData(context);
        EngineInfo engineInfo = new EngineInfo(metaData, key);
        return engineInfo.getVersionName();
    }

    /**
     * get meta data.
     *
     * @param context context
     * @return meta data.
     */
    public static Bundle getMetaData(Context context) {
        if (context == null) {
            VisionLog.error(TAG, "getMetaData: context is null.");
            return null;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(AI_PLUGIN_ENGINE_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                VisionLog.error(TAG, "getMetaData: applicationInfo is null.");
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            VisionLog.error(TAG, "getMetaData: NameNotFoundException.");
        }
        // A missing package reaches here with applicationInfo still null, so null is returned;
        // otherwise metaData may itself be null when the manifest declares none.
        return applicationInfo == null ? null : applicationInfo.metaData;
    }

    /**
     * get SupportedChipAlgoList
     *
     * @return List<String>
     */
    public static List<String> getSupportedChipAlgoList() {
        int eventType;
        List<String> algoNameList = new ArrayList<>();
        File algoFile = new File(CHIP_ALGO_XML_PATH);
        try (FileInputStream fis = new FileInputStream(algoFile)) {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(fis, "utf-8");
            // Walks every parse event to the end of the document; try-with-resources closes the
            // file on any exit.
            eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String nodeName = xmlPullParser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    // Only start tags named Pipeline count, and only their non-empty Name
                    // attribute is collected, in document order, with duplicates kept.
                    if ("Pipeline".equals(nodeName)) {
                        String algoName = xmlPullParser.getAttributeValue(null, "Name");
                        if (algoName != null && !algoName.equals("")) {
                            algoNameList.add(algoName);
                        }
                        VisionLog.info(TAG, "algoName: " + algoName);
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            VisionLog.error(TAG, "get chip algo exception.");
        }
        if (algoNameList.size() == 0) {
            VisionLog.error(TAG, "chip algo num is 0:");
        }
        return algoNameList;
    }

    /**
     * is the str contain expect string.
     *
     * @param strings strings.
     * @param expect expect string.
     * @return whether the str contain expect string.
     */
    public static boolean isContains(String[] strings, String expect) {
        // Null arguments give false; null array elements cause no error because equals is called
        // on expect.
        if (strings == null || expect == null) {
            return false;
        }
        for (String str : strings) {
            if (expect.equals(str)) {
                return true;
            }
        }
        return false;
    }
}
