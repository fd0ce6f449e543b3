/*
 * Checks the info-extraction client against the engine fixture in two states. With nothing
 * installed, both features report UN_SUPPORT. With the OCR, image-label and preload engines
 * installed, a client is built, opened, used for text extraction and label detection, then closed
 * inside VisionEngineFixture.offMain, whose return value carries the results back for assertions.
 * The TestProcess rule wraps both tests.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.hihonor.hntransgate.TestProcess;
import com.hihonor.mcs.intelligence.visionkit.VisionEngineFixture;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult;
import com.hihonor.mcs.intelligence.visionkit.data.infoExtractor.ExtractInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InfoExtractorTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    @Test
    public void withoutEngineNothingIsSupported() {
        // No engine has been installed in this test, so the plain Robolectric application is
        // queried and both feature keys must come back as UN_SUPPORT.
        Map<String, FeatureAbility> abilities = InfoExtractor.getAvailability(RuntimeEnvironment.getApplication());
        assertEquals(FeatureAbility.UN_SUPPORT, abilities.get("info_extract_feature"));
        assertEquals(FeatureAbility.UN_SUPPORT, abilities.get("label_detect_feature"));
    }

    @Test
    public void extractsTextAndLabelsThroughTheEngine() throws Exception {
        Application app = VisionEngineFixture.install("ocr_high_precision_engine", "image_label_detect_engine",
            "preload_code_engine");
        assertEquals(FeatureAbility.SUPPORT, InfoExtractor.getAvailability(app).get("info_extract_feature"));
        VisionImage image = VisionImage.fromBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // The lambda can return only one value, so the open code and both results are packed into
        // an Object array and cast back by index (0, 1, 2) after the call.
        Object[] results = VisionEngineFixture.offMain(() -> {
            InfoExtractor extractor = InfoExtractor.getClient(app, 20, "test",
                Arrays.asList("info_extract_feature", "label_detect_feature"), new HashMap<>());
            int open = extractor.open();
            VisionResult<ExtractInfo> extract = extractor.extract(image, new Bundle());
            VisionResult<LabelResult> labels = extractor.labelDetect(image);
            // Close runs only after both calls, because extract and labelDetect share the one
            // opened client.
            extractor.close();
            return new Object[] {open, extract, labels};
        });
        assertEquals(0, results[0]);
        VisionResult<ExtractInfo> extract = (VisionResult<ExtractInfo>) results[1];
        assertEquals(0, extract.getResultCode());
        // The 200x100 bitmap is blank, so extraction succeeds with code 0 and an empty text value;
        // a null result or text would fail here with an exception.
        assertEquals("", extract.getResult().getText().getValue());
        VisionResult<LabelResult> labels = (VisionResult<LabelResult>) results[2];
        assertEquals(0, labels.getResultCode());
        // A blank image also yields an empty, non-null label list alongside a success code.
        assertTrue(labels.getResult().getLabelContent().isEmpty());
    }
}
