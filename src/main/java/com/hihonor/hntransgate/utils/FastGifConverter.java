/*
 * Converts content behind a Uri into a GIF in the app cache, on a pool of two background threads.
 * Each job first removes gifFiles entries older than five minutes, copies the source into a temp
 * file there, picks a unique output name and passes both to StickerConverter with balanced
 * options. Results reach the caller through the Callback, and any exception thrown inside the job
 * goes to onFail.
 */
package com.hihonor.hntransgate.utils;

import android.content.Context;
import android.net.Uri;

import com.arthenica.ffmpegkit.sticker.ConvertCallback;
import com.arthenica.ffmpegkit.sticker.StickerConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public abstract class FastGifConverter {

    /**
     * At most two conversions run at once; further jobs wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    /**
     * Last stamp used in a GIF name. Each conversion takes a later one, so two conversions in the
     * same millisecond still write different files.
     */
    private static final AtomicLong LAST_GIF_STAMP = new AtomicLong();

    public static void convert(Context context, Uri src, Callback callback) {
        EXECUTOR.execute(() -> {
            try {
                // 每次转换前自动清理 gifFiles 目录
                clearGifDirectory(context);

                File source = copyUriToFile(context, src);

                File gifCacheDir = new File(context.getCacheDir(), "gifFiles");
                if (!gifCacheDir.exists()) {
                    gifCacheDir.mkdirs();
                }
                // Example: last 1000 with clock 1000 gives 1001; last 1000 with clock 1500 gives
                // 1500.
                long stamp = LAST_GIF_STAMP.updateAndGet(
                        last -> Math.max(last + 1, System.currentTimeMillis()));
                File dst = new File(gifCacheDir, "mp_gif_" + stamp + ".gif");

                StickerConverter.convertToGif(source, dst,
                        StickerConverter.ConvertOptions.balanced(), callback);

            } catch (Exception e) {
                // With a null callback the error is dropped.
                if (callback != null) callback.onFail(e);
            }
        });
    }

    private static File copyUriToFile(Context context, Uri uri) throws IOException {
        File cacheDir = new File(context.getCacheDir(), "gifFiles");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Not deleted here; a later clearGifDirectory run removes it once it is over five minutes
        // old.
        File file = File.createTempFile("gif_src_", ".tmp", cacheDir);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
                FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            int len;
            // If the resolver returns a null stream, this read throws, and convert reports that
            // through onFail.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        return file;
    }

    /**
     * Adds a failure hook for exceptions thrown inside the conversion job.
     */
    public interface Callback extends ConvertCallback {

        void onFail(Exception e);
    }

    /**
     * Removes only files over five minutes old, so fresh files from a conversion running on the
     * other thread survive.
     */
    public static void clearGifDirectory(Context context) {
        File gifCacheDir = new File(context.getCacheDir(), "gifFiles");
        if (!gifCacheDir.exists()) {
            return;
        }

        long now = System.currentTimeMillis();
        File[] files = gifCacheDir.listFiles();
        if (files == null) return;

        for (File file : files) {
            // abs also treats timestamps more than five minutes in the future as stale.
            long diff = Math.abs(now - file.lastModified());
            if (diff > 5 * 60 * 1000L) { // 超过 5 分钟
                file.delete();
            }
        }
    }
}
