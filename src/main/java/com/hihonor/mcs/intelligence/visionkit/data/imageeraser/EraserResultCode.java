package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

/**
 * Eraser result codes of engine errors: an engine timeout (102) is the eraser timeout 2011, every
 * other code is kept.
 */
public final class EraserResultCode {
    private EraserResultCode() {
    }

    public static int convertVisionEngineCode(int engineCode) {
        return engineCode == 102 ? 2011 : engineCode;
    }
}
