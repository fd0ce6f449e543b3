package com.hihonor.mcs.intelligence.visionkit.data.aestheticsfull;

import android.os.Bundle;

/**
 * Aesthetics score of an image, -1 when the engine gave none.
 */
public class AestheticsScore {
    private float score = -1f;

    /**
     * An empty score for a null bundle.
     */
    public static AestheticsScore fromBundle(Bundle bundle) {
        AestheticsScore aestheticsScore = new AestheticsScore();
        if (bundle != null) {
            aestheticsScore.score = bundle.getFloat("aesthetics_score", -1f);
        }
        return aestheticsScore;
    }

    public float getScore() {
        return score;
    }
}
