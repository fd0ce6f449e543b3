/*
 * Holds one image label as an id and a confidence and moves it to and from a Bundle under the keys
 * "identification" and "confidence". fromBundle and toBundle use the same keys, so a round trip
 * keeps both values.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagelabel;

import android.os.Bundle;

/**
 * A label found in an image: its id and confidence.
 */
public class LabelDetectInfo {
    private int identification;

    private float confidence;

    /**
     * Null for a null bundle.
     */
    public static LabelDetectInfo fromBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        LabelDetectInfo info = new LabelDetectInfo();
        // Missing keys read as the Bundle defaults 0 and 0.0f, so an empty bundle still gives an
        // info object rather than null.
        info.identification = bundle.getInt("identification");
        info.confidence = bundle.getFloat("confidence");
        return info;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("identification", identification);
        bundle.putFloat("confidence", confidence);
        return bundle;
    }

    public int getIdentification() {
        return identification;
    }

    public void setIdentification(int identification) {
        this.identification = identification;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    @Override
    public String toString() {
        return "LabelDetectInfo{identification=" + identification + ", confidence=" + confidence + '}';
    }
}
