/*
 * Receives a conversion's outcome: the output path on success, the time and total on progress, and
 * the input path and a message on failure.
 */
package com.arthenica.ffmpegkit.sticker;

/**
 * Conversion callback interface.
 */
public interface ConvertCallback {
    void onSuccess(String outputPath);
    void onProgress(int timeMs, int totalMs);
    void onFailure(String inputPath, String errorMessage);
}
