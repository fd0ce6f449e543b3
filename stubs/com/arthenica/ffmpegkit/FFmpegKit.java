/*
 * Stand-in for FFmpegKit's FFmpegKit (com.arthenica.ffmpegkit, no longer served by any registry): hands the same
 * arguments on to the host's ffmpeg program, on a thread of its own.
 */
package com.arthenica.ffmpegkit;

public class FFmpegKit {
    /**
     * Starts ffmpeg with the given arguments and returns at once. Statistics arrive while it runs; the complete
     * callback gets the session when it has ended.
     *
     * @param logCallback the callers pass null; the log is kept as the session's output
     */
    public static FFmpegSession executeWithArgumentsAsync(String[] arguments,
            FFmpegSessionCompleteCallback completeCallback, Object logCallback,
            StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession(arguments);
        Thread thread = new Thread(() -> {
            session.execute(statisticsCallback);
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        }, "ffmpeg-session");
        thread.start();
        return session;
    }
}
