/*
 * Calls the converter with a path that does not exist and captures what its callback reports.
 */
package com.arthenica.ffmpegkit.sticker;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

/** D33: a missing sticker file is reported as a failure, before any conversion starts. */
public class StickerConverterTest {
    @BeforeClass
    public static void skipNativeLibrary() {
        // Set before any test method runs, ahead of the first use of the converter classes.
        System.setProperty("enable.ffmpeg.kit.test.mode", "true");
    }

    @Test
    public void missingInputFails() {
        File input = new File("target/missing-sticker.webp");
        // Slot 0 takes the input path and slot 1 the message; the array lets the anonymous
        // callback write them.
        String[] failure = new String[2];
        StickerConverter.convertToGif(input, new File("target/out.gif"), StickerConverter.ConvertOptions.balanced(),
                new ConvertCallback() {
                    @Override
                    public void onSuccess(String outputPath) {
                    }

                    @Override
                    public void onProgress(int timeMs, int totalMs) {
                    }

                    @Override
                    public void onFailure(String inputPath, String errorMessage) {
                        failure[0] = inputPath;
                        failure[1] = errorMessage;
                    }
                });
        // Read straight after the call returns, so the failure must be delivered on the calling
        // thread.
        assertEquals(input.getAbsolutePath(), failure[0]);
        assertEquals("Input file does not exist: " + input.getAbsolutePath(), failure[1]);
    }
}
