/*
 * Each test installs only the engines its detector needs through VisionEngineFixture, creates and
 * opens the client inside offMain, and checks the VisionResult built from the engine service's
 * answer. open returns 0 when it succeeds. A result code of 0 with empty, null or -1 content is
 * what the engine service gives back here, and any other code marks a call the test expects to
 * fail. One test covers the idle path: a client built with 1 as its second argument lets the
 * engine connection go once the main looper moves on two seconds, and it binds again on its next
 * call.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import static com.hihonor.mcs.intelligence.visionkit.VisionEngineFixture.install;
import static com.hihonor.mcs.intelligence.visionkit.VisionEngineFixture.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.os.Looper;

import com.hihonor.hntransgate.TestProcess;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImageMetadata;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.aestheticsfull.AestheticsConfiguration;
import com.hihonor.mcs.intelligence.visionkit.data.aestheticsfull.AestheticsScore;
import com.hihonor.mcs.intelligence.visionkit.data.clippackager.ClipPackageParam;
import com.hihonor.mcs.intelligence.visionkit.data.clippackager.ClipPackageResult;
import com.hihonor.mcs.intelligence.visionkit.data.clippackager.ClipPackageTask;
import com.hihonor.mcs.intelligence.visionkit.data.codescan.QrcodeScanResults;
import com.hihonor.mcs.intelligence.visionkit.data.imagecontentdescript.DescriptorMode;
import com.hihonor.mcs.intelligence.visionkit.data.imagecontentdescript.ImageContentInfo;
import com.hihonor.mcs.intelligence.visionkit.data.imagestyle.ImageStyleCollection;
import com.hihonor.mcs.intelligence.visionkit.data.multiobjectsdetect.ObjectDetectResults;
import com.hihonor.mcs.intelligence.visionkit.data.posture.PostureResult;
import com.hihonor.mcs.intelligence.visionkit.data.preloadcode.PreLoadCodeResults;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each detector, opened off the main thread on the engine stand-in, returns the result built from
 * the engine's answer: code 0 and nothing found.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectorsTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    /**
     * One blank 300x200 ARGB image is shared by every image-based detector in this class.
     */
    private static final VisionImage IMAGE = VisionImage.fromBitmap(Bitmap.createBitmap(300, 200,
        Bitmap.Config.ARGB_8888));

    @Test
    public void aestheticsScoring() throws Exception {
        // Both aesthetics engines are installed, so both detectors below can open.
        Application app = install("aesthetics_image_engine", "aesthetics_score_engine");
        assertEquals(FeatureAbility.SUPPORT, AestheticsImageDetector.getAvailability(app));
        // Several calls are collected into one array so they share a single trip off the main
        // thread; the casts below pick each result back out by position.
        Object[] out = offMain(() -> {
            AestheticsImageDetector image = AestheticsImageDetector.getClient(app, 90, "test", new HashMap<>());
            AestheticsScoreDetector score = AestheticsScoreDetector.getClient(app, 10, "test", new HashMap<>());
            return new Object[] {image.open(), image.detectImageAes(IMAGE, new AestheticsConfiguration()),
                image.getModelVersion(), score.open(), score.aestheticsScore(IMAGE)};
        });
        assertEquals(0, out[0]);
        VisionResult<AestheticsScore> aes = (VisionResult<AestheticsScore>) out[1];
        assertEquals(0, aes.getResultCode());
        assertEquals(-1f, aes.getResult().getScore(), 0f);
        // getModelVersion returns -1, and the separate scoring call gets code 101 even though its
        // detector opened with 0.
        assertEquals(-1, out[2]);
        assertEquals(0, out[3]);
        assertEquals(101, ((VisionResult<Float>) out[4]).getResultCode());
    }

    @Test
    public void clipPackaging() throws Exception {
        Application app = install("clip_package_engine", "clip_label_detect_engine");
        // Only the label engine and the package engine are installed. CLIP_LABEL reports SUPPORT
        // while CLIP reports UN_SUPPORT, so availability is judged per task, not per packager.
        Map<ClipPackageTask, FeatureAbility> abilities = ClipPackager.getAvailability(app);
        assertEquals(FeatureAbility.SUPPORT, abilities.get(ClipPackageTask.CLIP_LABEL));
        assertEquals(FeatureAbility.UN_SUPPORT, abilities.get(ClipPackageTask.CLIP));
        // The model map names only CLIP_LABEL, with an empty model string. The packager is built
        // for that task alone, and the CLIP request made through it ends with code 602.
        HashMap<ClipPackageTask, String> models = new HashMap<>(Collections.singletonMap(ClipPackageTask.CLIP_LABEL, ""));
        Object[] out = offMain(() -> {
            ClipPackager packager = ClipPackager.getClient(app, 10, "test", models, new HashMap<>());
            ClipPackageParam param = new ClipPackageParam(IMAGE, null);
            return new Object[] {packager.open(), packager.clipPackage(param, ClipPackageTask.CLIP_LABEL.getFeature()),
                packager.clipPackage(param, ClipPackageTask.CLIP.getFeature())};
        });
        assertEquals(0, out[0]);
        assertEquals(0, ((VisionResult<ClipPackageResult>) out[1]).getResultCode());
        assertEquals(602, ((VisionResult<ClipPackageResult>) out[2]).getResultCode());
    }

    @Test
    public void imageContentDescription() throws Exception {
        Application app = install("image_content_descript_engine");
        // The version comes from the installed meta-data, so it can be read without creating or
        // opening a client.
        assertEquals("1.0.0", ImageContentDescriptor.getEngineVersion(app));
        VisionResult<ImageContentInfo> result = offMain(() -> {
            ImageContentDescriptor descriptor = ImageContentDescriptor.getClient(app, 10, "test", new HashMap<>());
            descriptor.open();
            return descriptor.imageContentDescript(IMAGE, DescriptorMode.SIMPLE_MODE);
        });
        assertEquals(0, result.getResultCode());
        assertEquals("", result.getResult().getContent());
    }

    @Test
    public void imageStyling() throws Exception {
        Application app = install("image_style_engine");
        VisionResult<ImageStyleCollection> styles = offMain(() -> {
            ImageStyler styler = ImageStyler.getClient(app, 10, "test", new HashMap<>());
            styler.open();
            return styler.queryStyleList();
        });
        assertEquals(0, styles.getResultCode());
        assertNull(styles.getResult().getCategory());
    }

    @Test
    public void multiObjectsDetection() throws Exception {
        Application app = install("multi_objects_detect_engine");
        VisionResult<ObjectDetectResults> result = offMain(() -> {
            MultiObjectsDetector detector = MultiObjectsDetector.getClient(app, 10, "test", new HashMap<>());
            detector.open();
            return detector.multiObjectsDetect(IMAGE);
        });
        assertEquals(0, result.getResultCode());
        assertNull(result.getResult().getObjectRegionInfoArrayList());
    }

    @Test
    public void postureDetection() throws Exception {
        Application app = install("posture_engine");
        Object[] out = offMain(() -> {
            PostureDetector detector = PostureDetector.getClient(app, 10, "test", new HashMap<>());
            // The six-byte buffer is a 2x2 frame, with 0 passed as the last argument.
            return new Object[] {detector.open(), detector.getVersion(), detector.postureDetect(new byte[6], 2, 2, 0)};
        });
        assertEquals(0, out[0]);
        assertEquals("1.0.0", ((VisionResult<String>) out[1]).getResult());
        List<PostureResult> postures = ((VisionResult<ArrayList<PostureResult>>) out[2]).getResult();
        // The engine's answer turns into a one-element list holding PostureResult.ERROR rather
        // than into an empty list.
        assertEquals(Collections.singletonList(PostureResult.ERROR), postures);
    }

    @Test
    public void idleClientLetsTheEngineGoAndBindsItAgain() throws Exception {
        Application app = install("posture_engine");
        PostureDetector detector = offMain(() -> {
            // The client is built with 1 as its second argument, where the other tests pass 10;
            // with that value, two seconds on the main looper are enough to release the
            // connection.
            PostureDetector client = PostureDetector.getClient(app, 1, "test", new HashMap<>());
            client.open();
            return client;
        });
        // Opening the client leaves exactly one bound connection.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The unbind may finish on another thread, so the test polls up to 100 times, 20 ms apart,
        // before asserting that no connection is left.
        for (int i = 0; i < 100 && !shadowOf(app).getBoundServiceConnections().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        // The same client still answers, which shows it binds to the engine again on demand.
        assertEquals("1.0.0", offMain(() -> detector.getVersion().getResult()));
    }

    @Test
    public void codeScanning() throws Exception {
        Application app = install("preload_code_engine", "code_scan_engine");
        // An NV21 frame of 2x2 needs 4 luma bytes plus 2 chroma bytes, which is the 6 given.
        VisionImage nv21 = VisionImage.fromByteArray(new byte[6], new VisionImageMetadata.Builder().setWidth(2)
            .setHeight(2).setFormat(ImageFormat.NV21).build());
        Object[] out = offMain(() -> {
            PreloadCodeDetector preload = PreloadCodeDetector.getClient(app, 10, "test", new HashMap<>());
            QrcodeScanDetect qrcode = QrcodeScanDetect.getClient(app, 10, "test", new HashMap<>());
            return new Object[] {preload.open(), preload.preloadDecode(IMAGE), qrcode.open(), qrcode.detectQrcodeInfo(nv21)};
        });
        assertEquals(0, out[0]);
        VisionResult<PreLoadCodeResults> preload = (VisionResult<PreLoadCodeResults>) out[1];
        assertEquals(0, preload.getResultCode());
        assertTrue(preload.getResult().getPreloadCodeInfoArrayList().isEmpty());
        assertEquals(0, out[2]);
        VisionResult<QrcodeScanResults> qrcode = (VisionResult<QrcodeScanResults>) out[3];
        assertEquals(0, qrcode.getResultCode());
        assertTrue(qrcode.getResult().getScanCodeInfoArrayList().isEmpty());
    }
}
