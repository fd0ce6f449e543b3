/*
 * Bundles the values that a wait for an eraser repair result reads. It is built once through the
 * nested Builder and then read through getters. The builder creates one instance in its
 * constructor and every setter writes straight into it, so build() returns that same object and a
 * setter called after build() still changes it. Only the callback is fixed at construction; every
 * other field stays null or false until its setter runs.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imageeraser;

import android.graphics.Bitmap;

import com.hihonor.mcs.intelligence.visionkit.api.engine.IVisionResultCallback;

import java.util.concurrent.CountDownLatch;

/**
 * What the wait for a repair result needs: the client callback and image, the session, the latch
 * and the result slots of both stages.
 */
public class RepairLatchParams {
    private final IVisionResultCallback<EraserResult> callback;

    private String sessionId;

    private boolean isSmartEraser;

    /**
     * Stored as the given array reference, not a copy, so writes made through any other reference
     * to the same array show up here.
     */
    private EraserResult[] segmentResult;

    private EraserResult[] repairResult;

    /**
     * Stays null when setRepairCountDownLatch is never called on the builder.
     */
    private CountDownLatch repairCountDownLatch;

    private Bitmap clientImage;

    /**
     * Private, so instances come only from Builder, which always supplies the callback.
     */
    private RepairLatchParams(IVisionResultCallback<EraserResult> callback) {
        this.callback = callback;
    }

    public IVisionResultCallback<EraserResult> getCallback() {
        return callback;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isSmartEraser() {
        return isSmartEraser;
    }

    public EraserResult[] getSegmentResult() {
        return segmentResult;
    }

    public EraserResult[] getRepairResult() {
        return repairResult;
    }

    public CountDownLatch getRepairCountDownLatch() {
        return repairCountDownLatch;
    }

    public Bitmap getClientImage() {
        return clientImage;
    }

    /**
     * Builder of {@link RepairLatchParams}.
     */
    public static class Builder {
        /**
         * Created once in the Builder constructor; every setter returns this builder so calls can
         * be chained.
         */
        private final RepairLatchParams params;

        public Builder(IVisionResultCallback<EraserResult> callback) {
            params = new RepairLatchParams(callback);
        }

        public Builder setSessionId(String sessionId) {
            params.sessionId = sessionId;
            return this;
        }

        public Builder setSmartEraser(boolean isSmartEraser) {
            params.isSmartEraser = isSmartEraser;
            return this;
        }

        public Builder setProcessSegmentResult(EraserResult[] segmentResult) {
            params.segmentResult = segmentResult;
            return this;
        }

        public Builder setProcessRepairResult(EraserResult[] repairResult) {
            params.repairResult = repairResult;
            return this;
        }

        public Builder setRepairCountDownLatch(CountDownLatch latch) {
            params.repairCountDownLatch = latch;
            return this;
        }

        public Builder setImage(Bitmap image) {
            params.clientImage = image;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so calling build() twice gives
         * the same object.
         */
        public RepairLatchParams build() {
            return params;
        }
    }
}
