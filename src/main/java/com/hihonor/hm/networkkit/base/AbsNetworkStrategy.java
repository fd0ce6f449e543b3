/*
 * Default pass-through base for network strategies. proceed sends the request unchanged down the
 * OkHttp chain and interceptRequest returns its input, so a subclass overrides only the hooks it
 * needs.
 */
package com.hihonor.hm.networkkit.base;

import com.hihonor.hm.networkkit.strategy.INetworkStrategy;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbsNetworkStrategy implements INetworkStrategy {
    @Override // com.hihonor.hm.networkkit.strategy.INetworkStrategy
    public Response proceed(Interceptor.Chain chain, Request request) throws IOException {
        return chain.proceed(request);
    }

    @Override // com.hihonor.hm.networkkit.strategy.INetworkStrategy
    public Request interceptRequest(Request request) {
        return request;
    }
}
