package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

/**
 * The cloud's risk check of a picture (JSON): the risk type found, 0 when none.
 */
public class FaceRiskControlResult {
    private int riskType;

    public int getRiskType() {
        return riskType;
    }

    @Override
    public String toString() {
        return "FaceRiskControlResult{riskType=" + riskType + '}';
    }
}
