/*
 * Describes one detected object by its label, confidence and rect, and converts it to and from a
 * Bundle under "object_label", "object_confidence" and "object_rect". convertToVisionResult
 * overwrites this instance's fields from the bundle and returns the same instance as the payload.
 */
package com.hihonor.mcs.intelligence.visionkit.data.multiobjectsdetect;

import android.graphics.Rect;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

/**
 * An object found in an image: its label, confidence and rect.
 */
public class ObjectRegionInfo implements IDataProcessor<ObjectRegionInfo> {
    private int label;

    private float confidence;

    private Rect rect;

    /**
     * Leaves label 0, confidence 0 and rect null until convertToVisionResult fills them.
     */
    public ObjectRegionInfo() {
    }

    public ObjectRegionInfo(int label, float confidence, Rect rect) {
        this.label = label;
        this.confidence = confidence;
        this.rect = rect;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("object_label", label);
        bundle.putFloat("object_confidence", confidence);
        bundle.putParcelable("object_rect", rect);
        return bundle;
    }

    /**
     * A null bundle gives code 101 and no object.
     */
    @Override
    public VisionResult<ObjectRegionInfo> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            return new VisionResult<>(101, null);
        }
        // Any non-null bundle gives code 0. Missing keys leave label 0, confidence 0.0f and rect
        // null rather than failing.
        label = bundle.getInt("object_label");
        confidence = bundle.getFloat("object_confidence");
        rect = bundle.getParcelable("object_rect");
        return new VisionResult<>(0, this);
    }

    public int getLabel() {
        return label;
    }

    public float getConfidence() {
        return confidence;
    }

    public Rect getRect() {
        return rect;
    }

    @Override
    public String toString() {
        return "ObjectRegionInfo{label=" + label + ", confidence=" + confidence + ", rect=" + rect + '}';
    }
}
