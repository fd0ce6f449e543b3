package com.hihonor.hm.networkkit.strategy;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network strategy
 */
public interface INetworkStrategy extends IStrategy {
    /**
     * Intercept response
     *
     * @param response
     * @return Response
     */
    Response interceptResponse(Response response) throws IOException;

    /**
     * Intercept request
     *
     * @param request
     * @return Request
     */
    Request interceptRequest(Request request);

    /**
     * Proceed request
     *
     * @param chain
     * @param request
     * @return Response
     */
    Response proceed(Interceptor.Chain chain, Request request) throws IOException;
}
