/*
 * BrainClient calls these when its service binding starts or ends.
 */
package com.hihonor.brain;

public interface ServiceConnectCallback {
    void onConnect();

    void onDisconnect();
}
