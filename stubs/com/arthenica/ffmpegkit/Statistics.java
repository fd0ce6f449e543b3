/*
 * Stand-in for FFmpegKit's Statistics (com.arthenica.ffmpegkit, no longer served by any registry): the progress that
 * ffmpeg reports while it runs.
 */
package com.arthenica.ffmpegkit;

public class Statistics {
    private final double mTime;

    Statistics(double time) {
        mTime = time;
    }

    /**
     * @return how far the output has got, in milliseconds
     */
    public double getTime() {
        return mTime;
    }
}
