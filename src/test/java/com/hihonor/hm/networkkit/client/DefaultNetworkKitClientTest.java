/*
 * Checks DefaultNetworkKitClient against a local MockWebServer. A strategy's request rewrite
 * reaches the server through a Retrofit call, and every added event-listener factory gets its
 * listener called for an OkHttp call. setUp starts the server, tearDown shuts it down, and
 * builder() points the client's base URL at it. The Recorder listener logs the start and end of
 * each call, with its name, into a shared list.
 */
package com.hihonor.hm.networkkit.client;

import static org.junit.Assert.assertEquals;

import com.hihonor.hm.networkkit.base.AbsNetworkStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class DefaultNetworkKitClientTest {
    private final MockWebServer server = new MockWebServer();

    /**
     * The "pong" body comes back as a String, so the client's Retrofit must be able to convert a
     * plain-text body to String.
     */
    interface Api {
        @GET("ping")
        retrofit2.Call<String> ping();
    }

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private DefaultNetworkKitClient.Builder builder() {
        // server.url("/") gives a base URL ending in a slash, which Retrofit requires before it
        // can resolve the relative path "ping".
        return new DefaultNetworkKitClient.Builder(RuntimeEnvironment.getApplication())
                .setBaseUrl(server.url("/").toString());
    }

    @Test
    public void strategyRewritesRequestOfRetrofitCall() throws Exception {
        server.enqueue(new MockResponse().setBody("pong"));
        DefaultNetworkKitClient client = builder().addStrategy(new AbsNetworkStrategy() {
            @Override
            public String getName() {
                return "tag";
            }

            @Override
            public Request interceptRequest(Request request) {
                // OkHttp requests are immutable, so the header reaches the server only because the
                // client sends the request this method returns.
                return request.newBuilder().header("X-Strategy", "tag").build();
            }

            @Override
            public Response interceptResponse(Response response) {
                return response;
            }
        }).build();

        String body = client.getRetrofit().create(Api.class).ping().execute().body();

        assertEquals("pong", body);
        // takeRequest returns the request as the server received it, so the header proves the
        // strategy ran before the request was sent.
        assertEquals("tag", server.takeRequest().getHeader("X-Strategy"));
    }

    @Test
    public void everyListenerFactorySeesTheCall() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        List<String> events = new ArrayList<>();
        DefaultNetworkKitClient client = builder()
                .addEventListenerFactory(call -> new Recorder("a", events))
                .addEventListenerFactory(call -> new Recorder("b", events))
                .build();

        // Closing the response ends the call, which lets callEnd fire before the list is checked.
        client.getHttpClient().newCall(new Request.Builder().url(server.url("/")).build()).execute().close();

        // The interleaving shows that both listeners get every event, in the order their factories
        // were added.
        assertEquals(List.of("a:start", "b:start", "a:end", "b:end"), events);
    }

    private static class Recorder extends EventListener {
        private final String name;
        private final List<String> events;

        Recorder(String name, List<String> events) {
            this.name = name;
            this.events = events;
        }

        @Override
        public void callStart(Call call) {
            events.add(name + ":start");
        }

        @Override
        public void callEnd(Call call) {
            events.add(name + ":end");
        }
    }
}
