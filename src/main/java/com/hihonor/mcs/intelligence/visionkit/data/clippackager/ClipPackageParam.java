/*
 * Holds the input for the clip packager tasks and checks it against a feature mask before use.
 * isParamValid asks ClipPackageTask which bits are set and checks only the parts those tasks read:
 * the bitmap for CLIP or CLIP_LABEL, and the vector list for CLIP_FINE_TUNE. convertToBundle then
 * writes the parts that are present under fixed keys.
 */
package com.hihonor.mcs.intelligence.visionkit.data.clippackager;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.util.List;

/**
 * Input of the clip packager: the image (clip, clip label) and the vectors to fine-tune.
 */
public class ClipPackageParam {
    private final VisionImage image;

    private final List<ImageFeatureVector> imageFeatureVectorList;

    /**
     * Stores both references as given, with no checks; run isParamValid before sending.
     */
    public ClipPackageParam(VisionImage image, List<ImageFeatureVector> imageFeatureVectorList) {
        this.image = image;
        this.imageFeatureVectorList = imageFeatureVectorList;
    }

    /**
     * Clip and clip label need a usable bitmap, fine-tuning valid vectors.
     */
    public static boolean isParamValid(ClipPackageParam param, long features) {
        if (param == null) {
            return false;
        }
        // Example: features 3 (CLIP plus CLIP_LABEL) needs the image, while features 4 (fine-tune
        // only) skips the bitmap check, so a null image passes.
        boolean needImage = ClipPackageTask.isTaskNeeded(features, ClipPackageTask.CLIP)
            || ClipPackageTask.isTaskNeeded(features, ClipPackageTask.CLIP_LABEL);
        if (needImage && !BitmapUtils.checkImageValid(param.image)) {
            return false;
        }
        // Short-circuits to true when fine-tuning is not requested, so the vectors are ignored in
        // that case.
        return !ClipPackageTask.isTaskNeeded(features, ClipPackageTask.CLIP_FINE_TUNE)
            || isVectorValid(param.imageFeatureVectorList);
    }

    /**
     * A non-empty list of vectors that each hold a feature.
     */
    public static boolean isVectorValid(List<ImageFeatureVector> vectors) {
        // Fails for a null or empty list, and for any null entry or entry with a null or empty
        // feature.
        return vectors != null && !vectors.isEmpty() && vectors.stream().allMatch(vector -> vector != null
            && vector.getFeature() != null && !vector.getFeature().isEmpty());
    }

    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // Missing parts are left out of the bundle rather than written as null.
        if (image != null && image.getBitmap() != null) {
            bundle.putParcelable("input_image_key", image.getBitmap());
        }
        if (imageFeatureVectorList != null) {
            bundle.putString("clip_feature_vector_list", GsonUtil.toJson(imageFeatureVectorList));
        }
        return bundle;
    }

    public VisionImage getImage() {
        return image;
    }

    public List<ImageFeatureVector> getImageFeatureVectorList() {
        return imageFeatureVectorList;
    }
}
