/*
 * Tests UnderstandHelper against a local HTTP server standing in for the cloud. Before each test
 * the server starts on a free loopback port and its base URL goes into the
 * IntelligentAccessService host property; after each test both are undone. Every request gets the
 * same canned ANSWER, and the handler stores the last request path and body in fields that the
 * test reads once each call returns. The test covers a synchronous request, eye-state decoding and
 * an asynchronous request. In the async case, the Gallery provider supplies a photo hash, one face
 * row and compressed OCR text.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnderstandHelperTest {
    /**
     * A canned reply with code 0, scene types chat and food, and one OCR entry made of eight
     * comma-separated coordinates followed by the text. The assertions expect the helper to
     * reshape it, not pass it through.
     */
    private static final String ANSWER = "{\"code\":0,\"message\":\"ok\",\"data\":{\"scenes\":{\"types\":[\"chat\","
        + "\"food\"]},\"ocrTexts\":[\"10,20,110,20,110,40,10,40,你好\"]}}";

    /**
     * Written on the server's handler thread and read by the test after the helper's call returns.
     */
    private HttpServer cloud;

    private String uploadPath;

    private String uploadBody;

    @Before
    public void startCloud() throws Exception {
        // Port 0 lets the system pick a free port and backlog 0 uses the default, so parallel runs
        // do not clash on a fixed port.
        cloud = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cloud.createContext("/", exchange -> {
            uploadPath = exchange.getRequestURI().getPath();
            // ISO-8859-1 maps every byte to exactly one char, so a body holding binary image bytes
            // converts without loss and can still be searched with contains.
            uploadBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] body = ANSWER.getBytes(StandardCharsets.UTF_8);
            // The length must be the UTF-8 byte count, not the char count: the two Chinese
            // characters in ANSWER take three bytes each.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        cloud.start();
        // The test expects requests to go to this base URL, so it is set before any helper is
        // created.
        System.setProperty(IntelligentAccessService.HOST_PROPERTY,
            "http://" + cloud.getAddress().getHostString() + ":" + cloud.getAddress().getPort());
    }

    @After
    public void stopCloud() {
        cloud.stop(0);
        // Cleared so later tests in the same JVM do not pick up a URL for a server that is already
        // stopped.
        System.clearProperty(IntelligentAccessService.HOST_PROPERTY);
    }

    @Test
    public void understandsAnImageThroughTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnderstandHelper helper = UnderstandHelper.getInstance(app, new HashMap<>());
        assertEquals(0, helper.init());
        MultimodalUnderstandingParam param = new MultimodalUnderstandingParam.Builder().setRequestId("r1")
            .setImage(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), "gallery", "test").setTimeOut(5000)
            .setText("say \"hi\"").build();

        JsonObject data = JsonParser.parseString(helper.request(param)).getAsJsonObject().getAsJsonObject("data");
        assertEquals("/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/yoyobyside", uploadPath);
        // The text's double quotes must reach the server JSON-escaped inside the request object,
        // next to the request id.
        assertTrue(uploadBody, uploadBody.contains("{\"requestId\":\"r1\",\"text\":\"say \\\"hi\\\"\"}"));
        // "chat" is kept only when the device also sees a chat screenshot
        assertEquals("[\"food\"]", data.getAsJsonObject("scenes").get("types").toString());
        // The raw OCR array becomes an object with a value field holding only the text. The
        // response also gains a language field, expected to be zh for this answer.
        assertEquals("你好", data.getAsJsonObject("ocrTexts").get("value").getAsString());
        assertEquals("zh", data.get("language").getAsString());

        // Eye states are passed as a Java-serialized ArrayList of Integer; getEyeState must
        // deserialize it back to the same list.
        ByteArrayOutputStream eyes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(eyes)) {
            out.writeObject(new ArrayList<>(Arrays.asList(1, 0, 1)));
        }
        assertEquals(Arrays.asList(1, 0, 1), helper.getEyeState(eyes.toByteArray()));

        // a gallery photo: its stored OCR text (Base64 of deflated JSON) replaces the cloud's OCR
        Robolectric.setupContentProvider(Gallery.class, "com.hihonor.photos.cv");
        List<String> answers = new ArrayList<>();
        // The callback is expected to fire twice here, as the size check shows. Each entry is
        // recorded as the code, a space and the response.
        helper.requestAsync(new MultimodalUnderstandingParam.Builder().setRequestId("r2")
            .setImage(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), "gallery", "photos")
            .setImageUrl("content://media/external/images/media/5").setTimeOut(5000).build(),
            (response, code) -> answers.add(code + " " + response));
        assertEquals(2, answers.size());
        // The upload path is that of the last request, which for a gallery photo is the multimodal
        // query endpoint rather than the one used by request.
        assertEquals("/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/query/multimodal", uploadPath);
        // substring(2) drops a one-digit code and its space from the second callback entry before
        // the JSON is parsed.
        JsonObject understood = JsonParser.parseString(answers.get(1).substring(2)).getAsJsonObject()
            .getAsJsonObject("data");
        // The value comes from the Gallery provider's stored text, not from the cloud's "你好".
        assertEquals("hello", understood.getAsJsonObject("ocrTexts").get("value").getAsString());
        assertEquals(1, understood.getAsJsonObject("face").getAsJsonArray("faceCoordinates").size());
        helper.close();
    }

    /**
     * The gallery's analysis tables for photo hash "h5".
     */
    public static class Gallery extends ContentProvider {
        /**
         * Picks a row by the end of the URI path: media gets hash h5 at 200x100, face gets one
         * ten-column face row, and anything else gets the compressed OCR text. MatrixCursor
         * rejects a row whose length differs from the projection, so each row assumes the helper
         * asks for exactly that many columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().endsWith("media")) {
                cursor.addRow(new Object[] {"h5", 200, 100});
            } else if (uri.getPath().endsWith("face")) {
                cursor.addRow(new Object[] {0, 0.1f, 0.2f, 0.3f, 0.4f, 0f, 0f, 0f, 1, null});
            } else {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                // try-with-resources closes the deflater before toByteArray runs, which writes its
                // final block; reading inside the try would give truncated data.
                try (DeflaterOutputStream out = new DeflaterOutputStream(zipped)) {
                    out.write("{\"ocrData\":{\"text\":{\"value\":\"hello\"}}}".getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    // ByteArrayOutputStream never fails, but DeflaterOutputStream.write declares
                    // IOException, so it is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
                cursor.addRow(new Object[] {Base64.getEncoder().encodeToString(zipped.toByteArray())});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The test only queries, so these operations return neutral values.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
