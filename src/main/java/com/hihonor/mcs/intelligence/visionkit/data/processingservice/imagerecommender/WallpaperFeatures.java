/*
 * Holds feature vectors for wallpaper recommendation: one vector per candidate image in
 * prePhotoFeatures and one vector for the current wallpaper. toBundle writes them as float arrays
 * under fixed keys, with the candidate vectors as a list of nested Bundles, and fromBundle reads
 * the same keys back. The two methods must use identical key strings. The list and array helpers
 * convert between boxed lists and primitive arrays and turn null into empty.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class WallpaperFeatures {
    /**
     * 待推荐图库的各个特征表征向量。
     * <p>
     * 一级维度为图片数量；二级维度为特征维度大小
     */
    public List<List<Float>> prePhotoFeatures;
    /**
     * 当前壁纸的特征表征向量。
     */
    public List<Float> nextPhotoFeature;

    public WallpaperFeatures() {
    }

    public WallpaperFeatures(List<List<Float>> prePhotoFeatures, List<Float> nextPhotoFeature) {
        this.prePhotoFeatures = prePhotoFeatures;
        this.nextPhotoFeature = nextPhotoFeature;
    }

    // 数组转换为list
    public static List<Float> arrayToList(float[] array) {
        if (array == null) {
            return new ArrayList<>();
        }
        List<Float> temp = new ArrayList<>();
        for (float num : array) {
            temp.add(num);
        }
        return temp;
    }

    // Float类型的list转换为以key存放float数组的Bundle
    public static Bundle floatListToBundle(String key, List<Float> numBundle) {
        Bundle tempBundle = new Bundle();
        // A null list becomes an empty float array rather than being stored as null.
        tempBundle.putFloatArray(key, listToArray(numBundle));
        return tempBundle;
    }

    // 从Bundle解析出WallpaperFeatures
    public static WallpaperFeatures fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        // Starts from empty lists so that absent keys give empty features instead of null fields.
        WallpaperFeatures galleryBackgroundFeatures = new WallpaperFeatures(new ArrayList<>(), new ArrayList<>());

        // A missing key yields an empty list through arrayToList.
        galleryBackgroundFeatures.nextPhotoFeature = arrayToList(bundle.getFloatArray(
            "next_photo_features"));

        ArrayList<Bundle> preBundleList = bundle.getParcelableArrayList(
            "pre_photo_feature_list");

        if (preBundleList != null) {
            preBundleList.forEach(tmpBundle -> {
                List<Float> singlePreFeatures = arrayToList(tmpBundle.getFloatArray("pre_photo_feature"));

                galleryBackgroundFeatures.prePhotoFeatures.add(singlePreFeatures);
            });
        }

        return galleryBackgroundFeatures;
    }

    // 判断WallpaperFeatures的prePhotoFeatures与 nextPhotoFeature是否不为空
    public static boolean isValid(WallpaperFeatures galleryBackgroundFeatures) {
        // Checks only for nulls, so empty lists count as valid.
        return galleryBackgroundFeatures != null && galleryBackgroundFeatures.prePhotoFeatures != null
            && galleryBackgroundFeatures.nextPhotoFeature != null;
    }

    // List<Float> 转换为Float数组
    public static float[] listToArray(List<Float> floatList) {
        if (floatList == null) {
            return new float[0];
        }
        final int listSize = floatList.size();
        float[] floatArray = new float[listSize];
        int i = 0;
        while (i < listSize) {
            // Unboxing means each element must be non-null.
            floatArray[i] = floatList.get(i);
            i++;
        }
        return floatArray;
    }

    // WallpaperFeatures 转换为Bundle类型
    public static Bundle toBundle(WallpaperFeatures galleryBackgroundFeatures) {
        Bundle bundle = new Bundle();
        if (!isValid(galleryBackgroundFeatures)) {
            // An invalid input gives an empty Bundle, which fromBundle then reads back as empty
            // lists rather than null fields.
            return bundle;
        }

        ArrayList<Bundle> preFeatureList = new ArrayList<>();
        galleryBackgroundFeatures.prePhotoFeatures.forEach(preFeatureList1 -> {
            // Each candidate vector goes into its own Bundle under "pre_photo_feature", the key
            // that fromBundle reads.
            Bundle preFeatureBundle = floatListToBundle("pre_photo_feature", preFeatureList1);
            preFeatureList.add(preFeatureBundle);
        });

        bundle.putParcelableArrayList("pre_photo_feature_list", preFeatureList);
        bundle.putFloatArray("next_photo_features", listToArray(galleryBackgroundFeatures.nextPhotoFeature));

        return bundle;
    }
}
