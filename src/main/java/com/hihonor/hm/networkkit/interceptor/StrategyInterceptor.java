/*
 * Adapts an INetworkStrategy to an OkHttp interceptor. Each call logs the strategy's name, lets
 * the strategy rewrite the request, forwards it through the strategy's proceed, and returns
 * whatever the strategy's interceptResponse makes of the response.
 */
package com.hihonor.hm.networkkit.interceptor;

import com.hihonor.hm.networkkit.strategy.INetworkStrategy;
import com.hihonor.hm.networkkit.util.NKLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class StrategyInterceptor implements Interceptor {
    private final INetworkStrategy networkStrategy;

    public StrategyInterceptor(INetworkStrategy networkStrategy) {
        this.networkStrategy = networkStrategy;
    }

    @Override // okhttp3.Interceptor
    public Response intercept(Interceptor.Chain chain) throws IOException {
        NKLogger.d("StrategyInterceptor", "strategy name:" + this.networkStrategy.getName());
        Request request = this.networkStrategy.interceptRequest(chain.request());
        return this.networkStrategy.interceptResponse(this.networkStrategy.proceed(chain, request));
    }
}
