package com.hihonor.mcs.intelligence.visionkit.dfx;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * Marks the start and end of each stage of a client's calls in the log.
 */
public class DFXLog {
    private static final String TAG = "DFXLog";

    private DFXLog() {
    }

    public static void p(DFXContext context, Stage stage, Status status) {
        p(context, stage, status, "");
    }

    public static void p(DFXContext context, Stage stage, Status status, String result) {
        VisionLog.info(TAG, context + ", stage=" + stage + ", status=" + status + ", result=" + result);
    }

    /**
     * Stage of a client's life.
     */
    public enum Stage {
        PREPARE,
        PROCESS,
        RELEASE
    }

    /**
     * Start or end of a stage, seen end to end from the caller.
     */
    public enum Status {
        E2ESTART,
        E2EEND
    }
}
