/* Stand-in for FFmpegKit's StatisticsCallback (com.arthenica.ffmpegkit, no longer served by any registry). */
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
