/*
 * Checks BrotliStrategy end to end: the client asks for brotli or gzip, and a body sent with
 * Content-Encoding br arrives decoded. The MockWebServer sits in try-with-resources, so it starts
 * when its URL is first taken and closes after the checks.
 */
package com.hihonor.hm.networkkit.strategies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hihonor.hm.networkkit.client.DefaultNetworkKitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class BrotliStrategyTest {
    /** "hello brotli" as made by the brotli tool. */
    private static final byte[] BROTLI_BODY = {(byte) 0x8f, 0x05, (byte) 0x80, 'h', 'e', 'l', 'l', 'o', ' ',
            'b', 'r', 'o', 't', 'l', 'i', 0x03};

    @Test
    public void offersBrotliAndDecodesBrotliBody() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setHeader("Content-Encoding", "br")
                    .setBody(new Buffer().write(BROTLI_BODY)));
            DefaultNetworkKitClient client = new DefaultNetworkKitClient.Builder(RuntimeEnvironment.getApplication())
                    .addStrategy(new BrotliStrategy()).build();

            try (Response response = client.getHttpClient()
                    .newCall(new Request.Builder().url(server.url("/")).build()).execute()) {
                assertEquals("hello brotli", response.body().string());
                // The caller sees no Content-Encoding header, which matches the body it now holds
                // as plain text.
                assertNull(response.header("Content-Encoding"));
            }
            // The exact value "br,gzip" is checked, so adding, dropping or reordering an encoding
            // makes this test fail.
            assertEquals("br,gzip", server.takeRequest().getHeader("Accept-Encoding"));
        }
    }
}
