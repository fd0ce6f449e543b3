package com.hihonor.mcs.intelligence.visionkit.api.engine;

/**
 * Receives the answer of an asynchronous vision call.
 *
 * @param <T> type of the result
 */
public interface IVisionResultCallback<T> {
    void onResult(T result);

    void onError(int resultCode);
}
