/*
 * Stand-in for the vision service detector SDK (an on-device AI service, not rebuilt): it cannot analyse images, so a
 * detection finds no service type.
 */
package com.hihonor.vision.detector;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;

import java.util.ArrayList;
import java.util.List;

public class VisionServiceDetector {
    public static VisionServiceDetector getClient(Context context, String businessName, Bundle params) {
        return new VisionServiceDetector();
    }

    public List<ServiceType> detect(VisionImage image, Configuration configuration) {
        return new ArrayList<>();
    }

    public void close() {
    }
}
