package com.hihonor.mcs.intelligence.visionkit.api.cloud;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hihonor.intellianalytics.unifiedaccess.IntelligentAccessService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UnderstandHelperTest {
    private static final String ANSWER = "{\"code\":0,\"message\":\"ok\",\"data\":{\"scenes\":{\"types\":[\"chat\","
        + "\"food\"]},\"ocrTexts\":[\"10,20,110,20,110,40,10,40,你好\"]}}";

    private HttpServer cloud;

    private String uploadPath;

    @Before
    public void startCloud() throws Exception {
        cloud = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cloud.createContext("/", exchange -> {
            uploadPath = exchange.getRequestURI().getPath();
            byte[] body = ANSWER.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        cloud.start();
        System.setProperty(IntelligentAccessService.HOST_PROPERTY,
            "http://" + cloud.getAddress().getHostString() + ":" + cloud.getAddress().getPort());
    }

    @After
    public void stopCloud() {
        cloud.stop(0);
        System.clearProperty(IntelligentAccessService.HOST_PROPERTY);
    }

    @Test
    public void understandsAnImageThroughTheCloud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UnderstandHelper helper = UnderstandHelper.getInstance(app, new HashMap<>());
        assertEquals(0, helper.init());
        MultimodalUnderstandingParam param = new MultimodalUnderstandingParam.Builder().setRequestId("\"r1\"")
            .setImage(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), "gallery", "test").setTimeOut(5000)
            .build();

        JsonObject data = JsonParser.parseString(helper.request(param)).getAsJsonObject().getAsJsonObject("data");
        assertEquals("/aicloud/data-analysis/ida-cv-scheduler/cv-serving/v1/yoyobyside", uploadPath);
        // "chat" is kept only when the device also sees a chat screenshot
        assertEquals("[\"food\"]", data.getAsJsonObject("scenes").get("types").toString());
        assertEquals("你好", data.getAsJsonObject("ocrTexts").get("value").getAsString());
        assertEquals("zh", data.get("language").getAsString());

        ByteArrayOutputStream eyes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(eyes)) {
            out.writeObject(new ArrayList<>(Arrays.asList(1, 0, 1)));
        }
        assertEquals(Arrays.asList(1, 0, 1), helper.getEyeState(eyes.toByteArray()));
        helper.close();
    }
}
