/*
 * Converts an animated image file to a GIF asynchronously with FFmpegKit and reports through a
 * ConvertCallback. convertToGif checks the input and the output directory, then identifies the
 * format from the file header. WebP input first has its frames extracted by the native method into
 * a temporary folder, and FFmpeg then assembles them from a concat list. Any other input, and any
 * WebP the extractor rejects, goes straight to FFmpeg. Both routes build the same
 * palettegen/paletteuse filter graph from ConvertOptions and share the same completion handling,
 * so results and progress arrive after the call has returned.
 */
package com.arthenica.ffmpegkit.sticker;

import android.util.Log;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.FFmpegSessionCompleteCallback;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Statistics;
import com.arthenica.ffmpegkit.StatisticsCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * StickerConverter — WebP/HEIF → GIF converter using FFmpegKit.
 *
 * Pipeline: native frame extraction → concat file → GIF via pipeline
 */
public abstract class StickerConverter {

    private static final String TAG = "StickerConverter";

    // ── Native methods ────────────────────────────────────────

    public static native String nativeExtractWebpFrames(
            String webpPath, String outputDir, int maxWidth);

    static {
        // The native library backs nativeExtractWebpFrames; setting the
        // enable.ffmpeg.kit.test.mode property skips loading it, and the native method then has no
        // implementation to call.
        if (System.getProperty("enable.ffmpeg.kit.test.mode") == null) {
            System.loadLibrary("ffmpegkit");
        }
    }

    /**
     * Codes returned by detectFormat, where 0 means unrecognised or unreadable; every code other
     * than FORMAT_WEBP, including 0, is routed to plain FFmpeg.
     */
    private static final int FORMAT_WEBP = 1;
    private static final int FORMAT_ISOBMFF = 2;

    // ── GIF conversion options ───────────────────────────────

    /**
     * GIF output options.
     */
    public static class ConvertOptions {
        /**
         * Palette colors, clamped to 2..256.
         * More colors = higher quality + larger file.
         */
        private int maxColors;

        /**
         * Target FPS passed to the fps filter.
         */
        private int targetFps;

        /**
         * Max width for output. 0 = keep original.
         * Scale applied only when needed.
         */
        private int maxWidth;

        /**
         * Defaults are a full 256-colour palette, 10 FPS and no width limit.
         */
        public ConvertOptions() {
            this.maxColors = 256;
            this.targetFps = 10;
            this.maxWidth = 0;
        }

        /**
         * Max colors — controls palette size and output quality.
         */
        public ConvertOptions setMaxColors(int colors) {
            // Clamps rather than rejects: 1 becomes 2 and 300 becomes 256. Returns this for
            // chaining.
            this.maxColors = Math.max(2, Math.min(256, colors));
            return this;
        }

        /**
         * Target FPS, clamped to 1..30.
         */
        public ConvertOptions setTargetFps(int fps) {
            // For example, 0 becomes 1 and 60 becomes 30, so the fps filter never gets a zero or
            // negative rate.
            this.targetFps = Math.max(1, Math.min(30, fps));
            return this;
        }

        /**
         * Balanced preset: 128 colors at 10 FPS.
         */
        public static ConvertOptions balanced() {
            // Keeps the default 10 FPS and halves only the palette.
            return new ConvertOptions().setMaxColors(128).setTargetFps(10);
        }
    }

    // ── Main conversion ──────────────────────────────────────

    /**
     * Convert an animated file to GIF.
     * Uses FFmpegKit's executeWithArgumentsAsync() with callbacks.
     * Uses palettegen/paletteuse for the GIF palette.
     */
    public static void convertToGif(File inputFile, File outputFile,
                                     ConvertOptions options,
                                     ConvertCallback callback) {
        // Failures found here are reported synchronously through the callback, before any FFmpeg
        // work starts.
        if (!inputFile.exists()) {
            callback.onFailure(inputFile.getAbsolutePath(),
                    "Input file does not exist: " + inputFile.getAbsolutePath());
            return;
        }

        File outDir = outputFile.getParentFile();
        // A null parent, as for a bare relative name, skips this check; a parent that is missing
        // or read-only fails it, because canWrite returns false in both cases.
        if (outDir != null && !outDir.canWrite()) {
            callback.onFailure(inputFile.getAbsolutePath(),
                    "Output directory is not writable: " + outDir.getAbsolutePath());
            return;
        }

        String inputPath = inputFile.getAbsolutePath();
        String outputPath = outputFile.getAbsolutePath();

        // The route is chosen by file content, so a WebP file with another extension still takes
        // the WebP route.
        int format = detectFormat(inputPath);
        Log.i(TAG, "convertToGif: format=" + formatName(format) + ", input=" + inputPath);

        if (format == FORMAT_WEBP) {
            convertWebpToGif(inputFile, outputFile, options, callback);
        } else {
            // Passing -1 as the duration means progress reports on this route carry -1 as totalMs.
            convertWithFfmpeg(inputFile, outputFile, -1, options, callback);
        }
    }

    // ── WebP pipeline ─────────────────────────────────────────

    private static void convertWebpToGif(File inputFile, File outputFile,
                                          ConvertOptions options,
                                          ConvertCallback callback) {
        String inputPath = inputFile.getAbsolutePath();
        String outputPath = outputFile.getAbsolutePath();
        File outputDir = outputFile.getParentFile();
        // The timestamped name sits under the output directory and keeps separate runs apart; each
        // branch below deletes this folder once it is no longer needed.
        File webpDir = new File(outputDir, "webp_frames_" + System.currentTimeMillis());
        webpDir.mkdirs();

        try {
            // Runs synchronously on the calling thread. maxWidth goes to the extractor, so the
            // frames come out already sized and the filter graph later skips scaling. The result
            // is JSON holding either an error key, or a frames count with an optional durationMs.
            String resultJson = nativeExtractWebpFrames(
                    inputPath, webpDir.getAbsolutePath(), options.maxWidth);
            // The timer starts after extraction, so the elapsed times logged below cover only the
            // FFmpeg encode.
            long pipelineStart = System.currentTimeMillis();

            JSONObject result = new JSONObject(resultJson);
            // An extractor error is not final: the frame folder is discarded and the original file
            // goes to FFmpeg directly, which does apply scaling.
            if (result.has("error")) {
                String error = result.getString("error");
                Log.w(TAG, "WebP extraction failed: " + error + ", falling back to FFmpeg");
                cleanupDir(webpDir);
                convertWithFfmpeg(inputFile, outputFile, -1, options, callback);
                return;
            }

            // getInt throws JSONException when frames is missing, which lands in the catch below;
            // a missing durationMs becomes 0 and is later passed as totalMs.
            int frameCount = result.getInt("frames");
            int durationMs = result.optInt("durationMs", 0);
            // Zero frames is a hard failure with no FFmpeg fallback.
            if (frameCount == 0) {
                callback.onFailure(inputPath, "No frames found in WebP file");
                cleanupDir(webpDir);
                return;
            }

            // FFmpeg reads this concat list from the frame folder; nothing in this class writes
            // it.
            File concatFile = new File(webpDir, "concat.txt");

            // Execute FFmpeg: concat extracted frames → GIF
            File finalWebpDir = webpDir;
            // -safe 0 lets the concat list name files by any path, and -y overwrites an existing
            // output. Scaling is off because the extractor already applied maxWidth. With
            // balanced(), the graph is
            // [0:v]fps=10,format=rgba,split[s0][s1];[s0]palettegen=max_colors=128:... followed by
            // paletteuse.
            String[] cmd = {
                    "-f", "concat", "-safe", "0",
                    "-i", concatFile.getAbsolutePath(),
                    "-filter_complex", buildFilterComplex(options, false),
                    "-f", "gif", "-y", outputPath,
            };

            // Returns immediately. The completion callback deletes the frame folder first, once
            // FFmpeg has finished reading it, and only then reports. The null argument is the log
            // callback, so log lines are not forwarded.
            FFmpegKit.executeWithArgumentsAsync(cmd,
                    new FFmpegSessionCompleteCallback() {
                        @Override
                        public void apply(FFmpegSession session) {
                            cleanupDir(finalWebpDir);
                            ReturnCode returnCode = session.getReturnCode();
                            if (ReturnCode.isSuccess(returnCode)) {
                                long elapsed = System.currentTimeMillis() - pipelineStart;
                                Log.i(TAG, "WebP→GIF done in " + elapsed + "ms");
                                File out = new File(outputPath);
                                // A success return code with a missing or zero-length file is
                                // still reported as a failure, so onSuccess is only called for a
                                // file that exists and is non-empty at that moment.
                                if (out.exists() && out.length() > 0) {
                                    callback.onSuccess(outputPath);
                                } else {
                                    callback.onFailure(inputPath,
                                            "Empty output file: " + outputPath);
                                }
                            } else {
                                // FFmpeg's collected session output becomes the error message;
                                // when it is empty, the return code is reported instead.
                                String err = session.getOutput();
                                if (err == null || err.isEmpty()) {
                                    err = "FFmpeg failed with code " + returnCode;
                                }
                                long elapsed = System.currentTimeMillis() - pipelineStart;
                                Log.e(TAG, "WebP FFmpeg failure (" + elapsed + "ms): " + err);
                                callback.onFailure(inputPath, err);
                            }
                        }
                    },
                    null,
                    new StatisticsCallback() {
                        @Override
                        public void apply(Statistics statistics) {
                            // The statistics time is in milliseconds and is truncated to int;
                            // totalMs is the extractor's durationMs, or 0 if it gave none.
                            callback.onProgress((int) statistics.getTime(), durationMs);
                        }
                    }
            );

        } catch (JSONException e) {
            // Covers unparsable extractor output and a missing frames key; the folder is removed
            // and no fallback is tried.
            Log.e(TAG, "WebP JSON parse failed: " + e.getMessage(), e);
            cleanupDir(webpDir);
            callback.onFailure(inputPath, "Failed to parse WebP frame data: " + e.getMessage());
        }
    }

    // ── FFmpeg internal ──────────────────────────────────────

    private static void convertWithFfmpeg(File inputFile, File outputFile,
                                           int durationMs,
                                           ConvertOptions options,
                                           ConvertCallback callback) {
        String inputPath = inputFile.getAbsolutePath();
        String outputPath = outputFile.getAbsolutePath();
        // The timer starts right before the FFmpeg run, so this elapsed time also covers only the
        // encode.
        long ffmpegStart = System.currentTimeMillis();

        // Scaling is allowed here because the input has not been resized beforehand.
        String[] cmd = {
                "-i", inputPath,
                "-filter_complex", buildFilterComplex(options, true),
                "-f", "gif", "-y", outputPath,
        };

        FFmpegKit.executeWithArgumentsAsync(cmd,
                new FFmpegSessionCompleteCallback() {
                    @Override
                    public void apply(FFmpegSession session) {
                        ReturnCode returnCode = session.getReturnCode();
                        if (ReturnCode.isSuccess(returnCode)) {
                            long elapsed = System.currentTimeMillis() - ffmpegStart;
                            // detectFormat re-reads the input header here only to name the format
                            // in the log.
                            Log.i(TAG, formatName(detectFormat(inputPath)) + "→GIF done in "
                                    + elapsed + "ms");
                            File out = new File(outputPath);
                            if (out.exists() && out.length() > 0) {
                                callback.onSuccess(outputPath);
                            } else {
                                callback.onFailure(inputPath, "Empty output file: " + outputPath);
                            }
                        } else {
                            String err = session.getOutput();
                            if (err == null || err.isEmpty()) {
                                err = "FFmpeg failed with code " + returnCode;
                            }
                            long elapsed = System.currentTimeMillis() - ffmpegStart;
                            Log.e(TAG, "FFmpeg failure (" + elapsed + "ms): " + err);
                            callback.onFailure(inputPath, err);
                        }
                    }
                },
                null,
                new StatisticsCallback() {
                    @Override
                    public void apply(Statistics statistics) {
                        // totalMs is the durationMs argument, which is -1 for every call made in
                        // this class.
                        callback.onProgress((int) statistics.getTime(), durationMs);
                    }
                }
        );
    }

    // ── Internal ─────────────────────────────────────────────

    /**
     * Build the complete palette filter graph.
     * When applyScale=true and maxWidth is set, prepends a bilinear scale filter.
     * When false, no scale filter is added.
     *   - stats_mode=diff in palettegen
     *   - palettegen max_colors from the options
     */
    private static String buildFilterComplex(ConvertOptions options, boolean applyScale) {
        // With the defaults and applyScale true, maxWidth 0 adds no scale step, giving fps=10 and
        // palettegen max_colors=256. With a maxWidth of 480, the chain would start with
        // scale=480:-1:flags=bilinear, where -1 keeps the aspect ratio.
        StringBuilder sb = new StringBuilder();
        sb.append("[0:v]");
        // Only add scale when we actually want a different size
        if (applyScale && options.maxWidth > 0) {
            sb.append("scale=").append(options.maxWidth).append(":-1:flags=bilinear,");
        }
        // split feeds the same frames to palettegen and paletteuse. reserve_transparent keeps a
        // palette slot for transparency, and alpha_threshold=128 makes pixels with alpha below 128
        // transparent in the GIF.
        sb.append("fps=").append(options.targetFps)
           .append(",format=rgba,")
           .append("split[s0][s1];")
           .append("[s0]palettegen=max_colors=").append(options.maxColors)
           .append(":reserve_transparent=1:stats_mode=diff[p];")
           .append("[s1][p]paletteuse=dither=none:diff_mode=rectangle:alpha_threshold=128");
        return sb.toString();
    }

    /**
     * Deletes only the folder's direct entries and then the folder itself, ignoring the delete
     * results; a nested subfolder with contents would leave both in place.
     */
    private static void cleanupDir(File dir) {
        if (dir != null && dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * Read first 12 bytes magic number, NOT file extension.
     */
    private static int detectFormat(String path) {
        // The file is opened on every call and closed by try-with-resources.
        try (FileInputStream fis = new FileInputStream(path)) {
            byte[] magic = new byte[12];
            int read = fis.read(magic);
            // A read that returns fewer than 12 bytes is treated as unknown.
            if (read < 12) return 0;

            // Matches fixed bytes at offsets 0-3 and 8-11; the four bytes between them are not
            // checked.
            if (magic[0] == 0x52 && magic[1] == 0x49 && magic[2] == 0x46 && magic[3] == 0x46
                    && magic[8] == 0x57 && magic[9] == 0x45 && magic[10] == 0x42 && magic[11] == 0x50) {
                return FORMAT_WEBP;
            }

            // Only offsets 4-7 are checked, so any file with these bytes there is tagged ISOBMFF,
            // whatever else it contains.
            if (magic[4] == 0x66 && magic[5] == 0x74
                    && magic[6] == 0x79 && magic[7] == 0x70) {
                return FORMAT_ISOBMFF;
            }

        } catch (IOException e) {
            // A read error is logged and falls through to 0, which sends the file down the plain
            // FFmpeg route.
            Log.e(TAG, "Failed to read file header: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Used only for log messages.
     */
    private static String formatName(int format) {
        switch (format) {
            case FORMAT_WEBP: return "WebP";
            case FORMAT_ISOBMFF: return "ISOBMFF(MP4/HEIF)";
            default: return "Unknown";
        }
    }
}
