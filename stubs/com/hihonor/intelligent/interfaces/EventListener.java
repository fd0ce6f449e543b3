/* Stand-in for the VoiceKit client SDK: receives the answer of a VoiceKit request. */
package com.hihonor.intelligent.interfaces;

public interface EventListener<T> {
    void onEvent(T result);

    void onError(int code, String msg);
}
