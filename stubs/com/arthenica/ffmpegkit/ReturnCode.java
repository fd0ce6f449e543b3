/*
 * Stand-in for FFmpegKit's ReturnCode (com.arthenica.ffmpegkit, no longer served by any registry): the exit code of
 * an ffmpeg run.
 */
package com.arthenica.ffmpegkit;

public class ReturnCode {
    static final int SUCCESS = 0;
    static final int CANCEL = 255;

    private final int mValue;

    ReturnCode(int value) {
        mValue = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.mValue == SUCCESS;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
