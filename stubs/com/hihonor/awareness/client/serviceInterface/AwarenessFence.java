/* Stand-in for the Honor awareness client SDK's AwarenessFence: a condition (type and bundle) that the
 * awareness service watches under a key. The two optional parts the app leaves null are kept as given. */
package com.hihonor.awareness.client.serviceInterface;

import android.os.Bundle;

public class AwarenessFence {
    private final String mKey;
    private final String mType;
    private final Bundle mArgs;

    private AwarenessFence(String key, String type, Bundle args) {
        mKey = key;
        mType = type;
        mArgs = args;
    }

    public static AwarenessFence build(String key, String type, Bundle args, Object extra, Object subFence) {
        return new AwarenessFence(key, type, args);
    }

    public String getKey() {
        return mKey;
    }

    public String getType() {
        return mType;
    }

    public Bundle getArgs() {
        return mArgs;
    }
}
