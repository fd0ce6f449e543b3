/*
 * Computes the cosine similarity of two equal-length float vectors. It returns 0 instead when an
 * input is null or empty, when the sizes differ, when an element is null, or when either squared
 * norm is at or below 1e-6.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.List;
import java.util.Locale;

/**
 * vector operation tools
 *
 */
public class VectorTools {
    private VectorTools() {
    }

    private static final String TAG = "SimilarClipFilter";
    private static final float FLOAT_DIVIDED_ZERO_EPS = 1e-6f;

    /**
     * Calculate the similarity of two vectors
     *
     * @param toBeCompared   first feature
     * @param comparing second feature
     * @return similarity  < 1
     */
    public static float calculateSimilarity(List<Float> toBeCompared, List<Float> comparing) {
        if (toBeCompared == null || toBeCompared.isEmpty()) {
            VisionLog.warn(TAG, "toBeCompared feature is empty");
            return 0;
        }
        if (comparing == null || comparing.isEmpty()) {
            VisionLog.warn(TAG, "comparing feature is empty");
            return 0;
        }
        if (toBeCompared.size() != comparing.size()) {
            VisionLog.warn(TAG, String.format(Locale.ROOT,
                "Inconsistent vector dimensions; toBeSize: %s,comparingSize: %s",
                toBeCompared.size(), comparing.size()));
            return 0;
        }
        float length1 = 0f;
        float length2 = 0f;
        int size = toBeCompared.size();
        for (int i = 0; i < size; ++i) {
            // A null element anywhere ends the method with 0 before any norm or division is used.
            if (toBeCompared.get(i) == null || comparing.get(i) == null) {
                return 0;
            }
            length1 += toBeCompared.get(i) * toBeCompared.get(i);
            length2 += comparing.get(i) * comparing.get(i);
        }
        float dotMulti = 0f;
        // The smaller squared norm is tested, so a single near-zero vector is enough to skip the
        // dot product and return 0 rather than divide by almost nothing.
        float epsilon = Math.min(Math.abs(length1), Math.abs(length2));
        if (epsilon > FLOAT_DIVIDED_ZERO_EPS) {
            length1 = (float) Math.sqrt(length1);
            length2 = (float) Math.sqrt(length2);
            for (int i = 0; i < size; i++) {
                // Each product is divided by both norms inside the loop; for [1,0] and [1,1] the
                // norms are 1 and 1.414, and the sum is 1/1/1.414, about 0.707.
                dotMulti += toBeCompared.get(i) * comparing.get(i) / length1 / length2;
            }
        }
        return dotMulti;
    }
}
