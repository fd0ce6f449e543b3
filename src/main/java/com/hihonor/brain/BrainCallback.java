/*
 * Callback base that is itself an IBrainCallback binder. The volatile resultCallback lets a
 * timeout on one thread detach the forwarding target that binder threads read.
 */
package com.hihonor.brain;

import java.util.Map;

public abstract class BrainCallback extends IBrainCallback.Stub {
    protected volatile BrainCallback resultCallback;

    public void clearResultCallback() {
        resultCallback = null;
    }

    @Override
    public abstract void onResult(Map map);

    public void onTimeout() {
        Logger.error("BrainCallback", "onTimeout");
    }

    public void setResultCallback(BrainCallback callback) {
        this.resultCallback = callback;
    }
}
