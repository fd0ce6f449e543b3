/* Stand-in for the Honor awareness client SDK's AwarenessSnapshot: names the snapshot to take (owner,
 * type) and its input bundle. */
package com.hihonor.awareness.client.serviceInterface;

import android.os.Bundle;

public class AwarenessSnapshot {
    private final String mName;
    private final String mType;
    private final Bundle mArgs;

    private AwarenessSnapshot(String name, String type, Bundle args) {
        mName = name;
        mType = type;
        mArgs = args;
    }

    public static AwarenessSnapshot build(String name, String type, Bundle args) {
        return new AwarenessSnapshot(name, type, args);
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public Bundle getArgs() {
        return mArgs;
    }
}
