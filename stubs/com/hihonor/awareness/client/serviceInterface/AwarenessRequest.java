/* Stand-in for the Honor awareness client SDK's AwarenessRequest: one request to the awareness service
 * (take a snapshot, add a self-restoring fence, remove a fence), built by its Builder and sent through
 * AwarenessClient.dispatchRequest. */
package com.hihonor.awareness.client.serviceInterface;

import android.content.Context;

public class AwarenessRequest {
    public static final int TYPE_GET_SNAPSHOT = 1;
    public static final int TYPE_ADD_FENCE = 2;
    public static final int TYPE_RMV_FENCE = 3;

    private final Builder mBuilder;
    private WorkingEventListener mWorkingEventListener;

    private AwarenessRequest(Builder builder) {
        mBuilder = builder;
    }

    public void setWorkingEventListener(WorkingEventListener listener) {
        mWorkingEventListener = listener;
    }

    public WorkingEventListener getWorkingEventListener() {
        return mWorkingEventListener;
    }

    public int getType() {
        return mBuilder.mType;
    }

    public AwarenessSnapshot getSnapshot() {
        return mBuilder.mSnapshot;
    }

    public SnapshotRspListener getSnapshotListener() {
        return mBuilder.mSnapshotListener;
    }

    public AwarenessFence getFence() {
        return mBuilder.mFence;
    }

    /** The action broadcast when the fence fires, also after the service restarts. */
    public String getRestoreAction() {
        return mBuilder.mRestoreAction;
    }

    public String getFenceKey() {
        return mBuilder.mFence != null ? mBuilder.mFence.getKey() : mBuilder.mFenceKey;
    }

    public static class Builder {
        private final int mType;
        private AwarenessSnapshot mSnapshot;
        private SnapshotRspListener mSnapshotListener;
        private AwarenessFence mFence;
        private String mRestoreAction;
        private String mFenceKey;

        private Builder(int type) {
            mType = type;
        }

        public static Builder getSnapshot(AwarenessSnapshot snapshot, SnapshotRspListener listener) {
            Builder builder = new Builder(TYPE_GET_SNAPSHOT);
            builder.mSnapshot = snapshot;
            builder.mSnapshotListener = listener;
            return builder;
        }

        public static Builder addSelfRestoreFence(AwarenessFence fence, String action) {
            Builder builder = new Builder(TYPE_ADD_FENCE);
            builder.mFence = fence;
            builder.mRestoreAction = action;
            return builder;
        }

        public static Builder rmvFence(String key) {
            Builder builder = new Builder(TYPE_RMV_FENCE);
            builder.mFenceKey = key;
            return builder;
        }

        public AwarenessRequest build(Context context) {
            return new AwarenessRequest(this);
        }
    }
}
