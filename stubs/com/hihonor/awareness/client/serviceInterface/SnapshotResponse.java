/* Stand-in for the Honor awareness client SDK's SnapshotResponse: the content bundle that answers a
 * snapshot request. */
package com.hihonor.awareness.client.serviceInterface;

import android.os.Bundle;

public class SnapshotResponse {
    private final Bundle mContent;

    public SnapshotResponse(Bundle content) {
        mContent = content;
    }

    public Bundle getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        return "SnapshotResponse{content=" + mContent + "}";
    }
}
