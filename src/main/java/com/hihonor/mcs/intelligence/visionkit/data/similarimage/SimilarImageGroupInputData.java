package com.hihonor.mcs.intelligence.visionkit.data.similarimage;

import android.annotation.SuppressLint;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/** 图片聚类输入类 */
@SuppressLint("RestrictedApi")
public class SimilarImageGroupInputData {
    private static final String TAG = "SimilarImageGroupInputData";
    /**
     * Cap on old groups plus image features held together.
     */
    private static final int MAX_CLUSTER_NUM = 10000;

    private int[][] imageSizes;
    private final HashMap<String, ArrayList<Float>> imageFeature = new HashMap<>();
    private final ArrayList<SimilarImageGroupInfo> odlGroups = new ArrayList<>();

    /** 清除图片特征 */
    public synchronized void clearFeature() {
        imageFeature.clear();
    }

    /** 清除旧分组 */
    public synchronized void clearOldGroup() {
        odlGroups.clear();
    }

    /**
     * 提取到的图片特征，以Map的形式传入，Map的key为图片Id，value为float类型数组
     *
     * @return Map<String, ArrayList<Float>>
     */
    public HashMap<String, ArrayList<Float>> getImageFeature() {
        return imageFeature;
    }

    /**
     * 照片尺寸：横向、竖向数组
     * <ul>
     *  <li>第一个元素：照片宽度
     *  <li>第二个元素：照片高度
     * </ul>
     *
     * @return 照片尺寸数组
     */
    public int[][] getImageSizes() {
        return imageSizes;
    }

    /**
     * 已有聚类分组信息
     *
     * @return <ArrayList<SimilarImageGroupInfo>>
     */
    public ArrayList<SimilarImageGroupInfo> getOdlGroups() {
        return odlGroups;
    }

    /**
     * 设置图片提取的特征，以Map的形式传入，Map的key为图片Id，value为float类型数组
     *
     * @param imageFeature imageFeature
     */
    public synchronized boolean setImageFeature(HashMap<String, ArrayList<Float>> imageFeature) {
        // Groups and features held now; kept only for the log message.
        int currentSize = odlGroups.size() + this.imageFeature.size();
        // Counts the groups held now plus the incoming features against the cap. For
        // example, 9000 groups, 0 features and 1500 incoming gives 10500, which is over 10000, so
        // the call is rejected. A null map throws here before anything changes.
        if (odlGroups.size() > MAX_CLUSTER_NUM - imageFeature.size()) {
            VisionLog.error(TAG, String.format(Locale.ROOT,
                    "feature add fail, currentSize: %d", currentSize));
            return false;
        }
        // On success the map is replaced, not merged. A rejected call leaves the old contents as
        // they were.
        clearFeature();
        this.imageFeature.putAll(imageFeature);
        return true;
    }

    /**
     * 照片尺寸：横向、竖向数组
     * <ul>
     *  <li>第一个元素：照片宽度
     *  <li>第二个元素：照片高度
     * </ul>
     *
     * @param imageSizes 照片尺寸：横向、竖向数组
     */
    public void setImageSizes(int[][] imageSizes) {
        this.imageSizes = imageSizes;
    }

    /**
     * 设置已有聚类分组信息
     *
     * @param odlGroups 已有聚类分组信息
     */
    public synchronized boolean setOdlGroups(ArrayList<SimilarImageGroupInfo> odlGroups) {
        int currentSize = this.odlGroups.size() + imageFeature.size();
        // Same limit as setImageFeature, applied to the incoming group list. A rejected call keeps
        // the existing groups.
        if (imageFeature.size() > MAX_CLUSTER_NUM - odlGroups.size()) {
            VisionLog.error(TAG, String.format(Locale.ROOT,
                    "group add fail, currentSize: %d", currentSize));
            return false;
        }
        // The stored list is replaced, so repeated calls do not add up.
        clearOldGroup();
        this.odlGroups.addAll(odlGroups);
        return true;
    }
}
