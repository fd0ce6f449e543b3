/*
 * Checks that CVConnectionUtil extracts info from a screen image only when a vision engine is
 * installed. extract runs off the main thread through VisionEngineFixture: it first connects the
 * info extractor and then asks it to process a 200 by 100 bitmap, with one latch of count 1 shared
 * between the two calls.
 */
package com.hihonor.hntransgate.serviceload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import com.hihonor.hntransgate.TestProcess;
import com.hihonor.mcs.intelligence.visionkit.VisionEngineFixture;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.ExtractInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CVConnectionUtilTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    private static ExtractInfo extract(Application app) throws Exception {
        Bitmap screen = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        return VisionEngineFixture.offMain(() -> {
            CVConnectionUtil util = new CVConnectionUtil();
            // The same latch is handed to both calls, so connectionCV can wait on the connection
            // that connectInfoExtractor starts.
            CountDownLatch latch = new CountDownLatch(1);
            util.connectInfoExtractor(app, latch);
            return util.connectionCV(screen, latch);
        });
    }

    @Test
    public void extractsThroughTheVisionEngineOnlyWhenItIsThere() throws Exception {
        // no engine: the feature is unsupported, nothing is extracted
        assertNull(extract(RuntimeEnvironment.getApplication()));

        // install returns an application in which the three named engines are present.
        Application app = VisionEngineFixture.install("ocr_high_precision_engine", "image_label_detect_engine",
                "preload_code_engine");
        ExtractInfo info = extract(app);
        // mCvConnectResultState is static, so this reads the value left by the second extraction.
        assertEquals(0, CVConnectionUtil.mCvConnectResultState);
        // the engine stand-in recognises nothing
        assertNotNull(info);
        // A non-null result with empty text shows the answer came back through the engine path.
        assertEquals("", info.getText().getValue());
    }
}
