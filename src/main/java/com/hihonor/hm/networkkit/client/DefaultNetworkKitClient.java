/*
 * Builds a Retrofit-ready OkHttp client whose interceptor chain is assembled from registered
 * strategies. Builder collects strategies, optional before and after interceptor lists keyed by
 * strategy name, and event listener factories. build() turns each strategy into OkHttp
 * interceptors in registration order, installs one EventListenerWrapper factory that fans events
 * out to all collected listener factories, and hands the finished client to a new
 * DefaultNetworkKitClient. That client lazily creates a single Retrofit instance on the
 * OkHttpClient and base URL when getRetrofit, or the fallback in getHttpClient, first needs it.
 */
package com.hihonor.hm.networkkit.client;

import android.content.Context;

import com.hihonor.hm.networkkit.interceptor.StrategyInterceptor;
import com.hihonor.hm.networkkit.interfaces.IRetrofitHandler;
import com.hihonor.hm.networkkit.listener.EventListenerWrapper;
import com.hihonor.hm.networkkit.listener.NetworkKitEvenListener;
import com.hihonor.hm.networkkit.report.IReportInfo;
import com.hihonor.hm.networkkit.report.ReportManager;
import com.hihonor.hm.networkkit.strategy.INetworkStrategy;
import com.hihonor.hm.networkkit.strategy.IStrategy;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class DefaultNetworkKitClient {
    private final String EVENT_DATA_LITE_VERSION = "lite_version";
    private final OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;
    private final String baseUrl;

    public DefaultNetworkKitClient(OkHttpClient okHttpClient, String baseUrl, IRetrofitHandler retrofitHandler) {
        this.mOkHttpClient = okHttpClient;
        this.baseUrl = baseUrl;
        addLiteVersion();
    }

    /**
     * Registers an anonymous IReportInfo with the shared ReportManager, once for each client
     * constructed.
     */
    private void addLiteVersion() {
        ReportManager.getInstance().addReportInfoProvider(new IReportInfo() {
        });
    }

    /**
     * Returns the client given at construction and falls back to the call factory of the lazily
     * built Retrofit only when that client is null.
     */
    public OkHttpClient getHttpClient() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        OkHttpClient okHttpClient = this.mOkHttpClient;
        return okHttpClient != null ? okHttpClient : (OkHttpClient) getRetrofit().callFactory();
    }

    /**
     * Synchronized so that concurrent first calls share one Retrofit instance. The scalars
     * converter is added before Gson because Retrofit tries converter factories in the order they
     * were added, so String and primitive bodies are handled as plain text before Gson sees them.
     */
    public synchronized Retrofit getRetrofit() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
        if (this.mRetrofit == null) {
            this.mRetrofit = new Retrofit.Builder().client(this.mOkHttpClient).baseUrl(this.baseUrl).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        }
        return this.mRetrofit;
    }

    public static class Builder {
        private Map afterStrategyMap;
        private String baseUrl;
        private Map beforeStrategyMap;
        private List eventListenerFactoryList;
        private OkHttpClient.Builder okBuilder;
        private final NetworkKitEvenListener.Factory mNetworkKitEvenListenerFactory;
        private final List soiList = new ArrayList();
        private Context mContext;

        /**
         * The NetworkKitEvenListener factory is added here, so it is always first in the factory
         * list and receives each event before any factory added later.
         */
        public Builder(Context context) {
            this.mContext = context;
            this.mNetworkKitEvenListenerFactory = new NetworkKitEvenListener.Factory(context);
            addEventListenerFactory(this.mNetworkKitEvenListenerFactory);
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * The list is created on first use, and adding the same factory twice makes it receive
         * every event twice.
         */
        public Builder addEventListenerFactory(EventListener.Factory factory) {
            if (this.eventListenerFactoryList == null) {
                this.eventListenerFactoryList = new ArrayList();
            }
            this.eventListenerFactoryList.add(factory);
            return this;
        }

        /**
         * Strategies become interceptors in the order added here, and OkHttp runs interceptors in
         * that order.
         */
        public Builder addStrategy(IStrategy strategies) {
            this.soiList.add(strategies);
            return this;
        }

        /**
         * The builder's own event listener factory is copied into the list because build()
         * replaces it with the wrapper factory, and without this step it would stop receiving
         * events. Calling this twice keeps both builders' factories in the list.
         */
        public Builder setOkHttpBuilder(OkHttpClient.Builder okHttpBuilder) {
            this.okBuilder = okHttpBuilder;
            if (okHttpBuilder != null) {
                EventListener.Factory factory = okHttpBuilder.getEventListenerFactory$okhttp();
                if (factory != null) {
                    addEventListenerFactory(factory);
                }
            }
            return this;
        }

        /**
         * Example: strategies [A, B], where A is an Interceptor and B is an INetworkStrategy named
         * "b", with before list {"b": [X]} and after list {"b": [Y]}, give interceptors in the
         * order A, X, StrategyInterceptor(B), Y. When no OkHttp builder was set, a fresh one is
         * used.
         */
        public DefaultNetworkKitClient build() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException {
            if (this.okBuilder == null) {
                this.okBuilder = new OkHttpClient.Builder();
            }
            if (!this.soiList.isEmpty()) {
                for (Object strategy : this.soiList) {
                    // An entry that is an Interceptor is added directly, and its before and after
                    // lists are not consulted.
                    if (strategy instanceof Interceptor) {
                        this.okBuilder.addInterceptor((Interceptor) strategy);
                    } else if (strategy instanceof IStrategy) {
                        IStrategy soi = (IStrategy) strategy;
                        Map map = this.beforeStrategyMap;
                        List beforeInterceptors = map == null ? null : (List) map.get(soi.getName());
                        if (beforeInterceptors != null) {
                            appendOkHttpInterceptor(this.okBuilder, beforeInterceptors);
                        }
                        // An IStrategy that is not an INetworkStrategy contributes only its before
                        // and after lists, with no interceptor of its own.
                        if (strategy instanceof INetworkStrategy) {
                            this.okBuilder.addInterceptor(new StrategyInterceptor((INetworkStrategy) strategy));
                        }
                        Map map2 = this.afterStrategyMap;
                        List afterInterceptors = map2 == null ? null : (List) map2.get(soi.getName());
                        if (afterInterceptors != null) {
                            appendOkHttpInterceptor(this.okBuilder, afterInterceptors);
                        }
                    }
                }
            }
            // This replaces any event listener factory already on the builder, which is why
            // setOkHttpBuilder saved the old one into the list.
            this.okBuilder.eventListenerFactory(new EventListenerWrapper.EventListenerWrapperFactory(this.eventListenerFactoryList));
            return new DefaultNetworkKitClient(this.okBuilder.build(), this.baseUrl, null);
        }

        /**
         * Plain interceptors are added as is, and network strategies are wrapped in a
         * StrategyInterceptor. Entries that are neither are skipped without error.
         */
        private void appendOkHttpInterceptor(OkHttpClient.Builder builder, List interceptorList) {
            for (Object interceptor : interceptorList) {
                if (interceptor instanceof Interceptor) {
                    builder.addInterceptor((Interceptor) interceptor);
                } else if ((interceptor instanceof IStrategy) && (interceptor instanceof INetworkStrategy)) {
                    builder.addInterceptor(new StrategyInterceptor((INetworkStrategy) interceptor));
                }
            }
        }
    }
}
