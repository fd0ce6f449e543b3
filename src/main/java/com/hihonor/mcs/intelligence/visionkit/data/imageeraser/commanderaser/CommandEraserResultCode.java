package com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser;

import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserResultCode;

/**
 * Command eraser result codes of engine errors, the same as the eraser's.
 */
public final class CommandEraserResultCode {
    private CommandEraserResultCode() {
    }

    public static int convertVisionEngineCode(int engineCode) {
        return EraserResultCode.convertVisionEngineCode(engineCode);
    }
}
