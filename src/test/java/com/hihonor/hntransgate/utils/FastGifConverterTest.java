/*
 * Checks FastGifConverter against the ffmpeg command-line tool. The command builds a short
 * test-pattern sticker, a stale file is planted in gifFiles, and convert runs until any callback
 * counts down the latch. The result must be a file in cache/gifFiles, named mp_gif_ plus digits,
 * that ffmpeg can decode. The planted stale file must be gone.
 */
package com.hihonor.hntransgate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** C10: a dragged animated sticker becomes a GIF file in cache/gifFiles that ffmpeg reads back; stale ones go. */
@RunWith(RobolectricTestRunner.class)
public class FastGifConverterTest {
    /**
     * Runs once before any test in the class, so the system property is already set when the first
     * conversion starts.
     */
    @BeforeClass
    public static void skipNativeLibrary() {
        System.setProperty("enable.ffmpeg.kit.test.mode", "true");
    }

    /**
     * Runs "ffmpeg -v error" with the given arguments and returns its exit code, 0 meaning
     * success. An ffmpeg executable must be on the test machine's PATH, and inheritIO sends its
     * error output to the test log.
     */
    private static int ffmpeg(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 3];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        System.arraycopy(args, 0, command, 3, args.length);
        return new ProcessBuilder(command).inheritIO().start().waitFor();
    }

    @Test
    public void stickerBecomesGif() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File sticker = new File(context.getCacheDir(), "sticker.gif");
        // lavfi's testsrc makes a 32×32 clip at 5 frames per second for 1 second, 5 frames in all;
        // "-y" overwrites any earlier file.
        assertEquals(0, ffmpeg("-f", "lavfi", "-i", "testsrc=size=32x32:rate=5:duration=1", "-y",
                sticker.getAbsolutePath()));

        // Each conversion first clears gif files older than five minutes.
        File stale = new File(context.getCacheDir(), "gifFiles/mp_gif_1.gif");
        // mkdirs returns false when the folder already exists, so this passes only when gifFiles
        // does not exist yet.
        assertTrue(stale.getParentFile().mkdirs() && stale.createNewFile());
        // Ten minutes old, twice the five-minute limit, so the next conversion must delete it.
        assertTrue(stale.setLastModified(System.currentTimeMillis() - 10 * 60 * 1000L));

        // Index 0 receives the output path and index 1 any error, from whichever callback runs.
        String[] result = new String[2];
        // Both success and failure callbacks count down, so the wait ends on either outcome;
        // onProgress leaves it alone.
        CountDownLatch done = new CountDownLatch(1);
        FastGifConverter.convert(context, Uri.fromFile(sticker), new FastGifConverter.Callback() {
            @Override
            public void onSuccess(String outputPath) {
                result[0] = outputPath;
                done.countDown();
            }

            @Override
            public void onProgress(int timeMs, int totalMs) {
            }

            @Override
            public void onFailure(String inputPath, String errorMessage) {
                result[1] = errorMessage;
                done.countDown();
            }

            @Override
            public void onFail(Exception e) {
                result[1] = e.toString();
                done.countDown();
            }
        });
        // Up to 60 seconds for the conversion; false here means no callback arrived in time.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        // Checked before the path is used: on failure result[0] stays null and new File would
        // throw.
        assertEquals(null, result[1]);
        File gif = new File(result[0]);
        assertEquals(new File(context.getCacheDir(), "gifFiles"), gif.getParentFile());
        assertTrue(gif.getName().matches("mp_gif_\\d+\\.gif"));
        // Decoding the output into ffmpeg's null muxer, with "-" as the target, succeeds only if
        // the file is a readable GIF.
        assertEquals(0, ffmpeg("-i", gif.getAbsolutePath(), "-f", "null", "-"));
        assertFalse(stale.exists());
    }
}
