package com.hihonor.mcs.intelligence.visionkit.data.clippackager;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.ImageFeatureVector;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelDetectInfo;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.util.List;

/**
 * Output of the clip packager: feature vectors (clip, fine-tune), clip labels and the label model
 * version. The engine sends it as JSON under "clip_package_result".
 */
public class ClipPackageResult {
    private List<ImageFeatureVector> imageFeatureVectors;

    private List<LabelDetectInfo> clipLabels;

    private String labelModelVersion;

    public ClipPackageResult() {
    }

    public ClipPackageResult(List<ImageFeatureVector> imageFeatureVectors, List<LabelDetectInfo> clipLabels,
        String labelModelVersion) {
        this.imageFeatureVectors = imageFeatureVectors;
        this.clipLabels = clipLabels;
        this.labelModelVersion = labelModelVersion;
    }

    /**
     * 101 for a null bundle or one without "resultCode"; the result only with code 0.
     */
    public VisionResult<ClipPackageResult> convertToVisionResult(Bundle bundle) {
        int resultCode = bundle == null ? 101 : bundle.getInt("resultCode", 101);
        if (resultCode != 0) {
            return new VisionResult<>(resultCode, null);
        }
        ClipPackageResult result = GsonUtil.fromJson(bundle.getString("clip_package_result"), ClipPackageResult.class)
            .orElse(new ClipPackageResult());
        return new VisionResult<>(resultCode, result);
    }

    public List<ImageFeatureVector> getImageFeatureVectors() {
        return imageFeatureVectors;
    }

    public List<LabelDetectInfo> getClipLabels() {
        return clipLabels;
    }

    public String getLabelModelVersion() {
        return labelModelVersion;
    }
}
