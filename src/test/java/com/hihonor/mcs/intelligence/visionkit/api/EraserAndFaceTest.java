/*
 * Covers the eraser, cloud mask, face generation and curation clients against the engine installed
 * by VisionEngineFixture. The eraser clients report through an IVisionResultCallback, which
 * recorder folds into a list of codes, while the other clients return a VisionResult. Face rect
 * expansion is checked to the pixel. The calls that need data from the engine end in fixed codes
 * because the engine answers without that data.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import static com.hihonor.mcs.intelligence.visionkit.VisionEngineFixture.install;
import static com.hihonor.mcs.intelligence.visionkit.VisionEngineFixture.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import com.hihonor.hntransgate.TestProcess;
import com.hihonor.mcs.intelligence.visionkit.api.engine.IVisionResultCallback;
import com.hihonor.mcs.intelligence.visionkit.core.FeatureAbility;
import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.smartpicker.SelectParameter;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceExpandInput;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceExpandResult;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceGenInputData;
import com.hihonor.mcs.intelligence.visionkit.data.facegenerate.FaceGenerateData;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.CurationItemResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.CurationRequest;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.ImageData;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoData;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserResult;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Native graphics mode makes Robolectric back bitmaps with real pixel data, which is needed here
 * for both the image and the mask.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserAndFaceTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    private static final VisionImage IMAGE = VisionImage.fromBitmap(Bitmap.createBitmap(64, 48,
        Bitmap.Config.ARGB_8888));

    /**
     * Builds the parameters shared by every eraser call. Only the session key differs, because
     * each client reads its own CLIENT_SESSION_ID constant; the start and end points span from
     * (1,1) to (9,9), and the main character count is -1.
     */
    private static Bundle eraseParams(String key) {
        Bundle params = new Bundle();
        params.putInt(EraserFeatureExtractor.IMAGE_SEC_TYPE, 0);
        params.putFloat(EraserFeatureExtractor.SEX_LABEL_RATE, 0f);
        params.putParcelable(EraserFeatureExtractor.START_POS, new Point(1, 1));
        params.putParcelable(EraserFeatureExtractor.END_POS, new Point(9, 9));
        params.putString(key, "session-1");
        params.putInt(CommandEraserDetector.MAIN_CHARACTER_NUM, -1);
        return params;
    }

    /**
     * Success and error both land in the same list, so the test sees one code per call whichever
     * path the client takes; on success the code comes from the result itself.
     */
    private static IVisionResultCallback<EraserResult> recorder(List<Integer> errors) {
        return new IVisionResultCallback<EraserResult>() {
            @Override
            public void onResult(EraserResult result) {
                errors.add(result.getResultCode());
            }

            @Override
            public void onError(int resultCode) {
                errors.add(resultCode);
            }
        };
    }

    @Test
    public void onDeviceErasingReportsTheEngineGaveNoImage() throws Exception {
        Application app = install("eraser_feature_solution_engine", "image_eraser_cloud_engine",
            "command_eraser_solution_engine");
        assertEquals(FeatureAbility.SUPPORT, EraserFeatureExtractor.getAvailability(app));
        assertEquals(FeatureAbility.SUPPORT,
            CommandEraserDetector.getAvailabilities(app).get(CommandEraserDetector.ABILITY_KEY_COMMAND_ERASER));
        // The mask matches the image's 64x48 size but uses the single-channel ALPHA_8 format.
        VisionImage mask = VisionImage.fromBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ALPHA_8));
        List<Integer> codes = new ArrayList<>();
        offMain(() -> {
            EraserFeatureExtractor extractor = EraserFeatureExtractor.getClient(app, 10, "test", new HashMap<>());
            extractor.open();
            extractor.erase(IMAGE, mask, EraserType.NORMAL, recorder(codes),
                eraseParams(EraserFeatureExtractor.CLIENT_SESSION_ID));
            // This client is given null for its last argument, where the other clients get an
            // empty map.
            CommandEraserDetector command = CommandEraserDetector.getClient(app, 10, "test", null);
            command.open();
            command.erase(IMAGE, mask, EraserType.PASSER_BY_YOYO, recorder(codes),
                eraseParams(CommandEraserDetector.CLIENT_SESSION_ID));
            return null;
        });
        // The codes are checked in call order: the feature extractor's 30004 first, then the
        // command eraser's 3004.
        assertEquals(Arrays.asList(30004, 3004), codes);
    }

    @Test
    public void cloudMaskGenerationReturnsTheEngineAnswer() throws Exception {
        Application app = install("image_eraser_cloud_engine");
        VisionResult<EraserResult> result = offMain(() -> {
            EraserCloudDetector detector = EraserCloudDetector.getClient(app, 10, "test", new HashMap<>());
            detector.open();
            return detector.genMask(IMAGE, IMAGE, EraserType.SMART, eraseParams(EraserCloudDetector.CLIENT_SESSION_ID));
        });
        assertEquals(0, result.getResultCode());
        // The cloud call succeeds with code 0, but the result holds no bitmap.
        assertNull(result.getResult().getBitmap());
    }

    @Test
    public void faceGeneration() throws Exception {
        Application app = install("face_generate_engine");
        // The face is 60 wide and 100 tall, centred at (130,100) in a 1000x1000 image, with 1.5 as
        // the scale.
        Map<String, Rect> faces = Collections.singletonMap("f", new Rect(100, 50, 160, 150));
        Object[] out = offMain(() -> {
            FaceGenerator generator = FaceGenerator.getClient(app, 10, "test", new HashMap<>());
            generator.open();
            Map<String, FaceGenInputData> data = Collections.singletonMap("f",
                new FaceGenInputData(IMAGE.getBitmap(), 0f, 0f, 0f));
            Map<String, List<String>> ids = Collections.singletonMap("f", Collections.singletonList("f"));
            return new Object[] {generator.expandFaceRect(new FaceExpandInput(1000, 1000, 1.5f, faces)),
                generator.getGenerateFaceType(ids, data), generator.generateFace(ids, data, null, "s")};
        });
        FaceExpandResult expand = ((VisionResult<FaceExpandResult>) out[0]).getResult();
        // Worked example: the face rect is widened to a 100x100 square about its centre, giving 80
        // to 180 across and 50 to 150 down. Scaling that square by 1.5 gives 150, which yields 55
        // to 205 and 25 to 175.
        assertEquals(new Rect(80, 50, 180, 150), expand.getExpandFaceRectMap().get("f"));
        assertEquals(new Rect(55, 25, 205, 175), expand.getExpandImgRectMap().get("f"));
        // the stand-in reports no pose thresholds, so no face type can be judged
        assertEquals(2107, ((VisionResult<?>) out[1]).getResultCode());
        VisionResult<Map<String, FaceGenerateData>> generated = (VisionResult<Map<String, FaceGenerateData>>) out[2];
        assertEquals(0, generated.getResultCode());
        // Generation returns code 0 with a null map, because the engine sends back no faces.
        assertNull(generated.getResult());
    }

    @Test
    public void photoCuration() throws Exception {
        Application app = install("image_curation_engine", "image_smart_picker_solution_engine");
        // The image_curation entry of the picker's availability map reads SUPPORT once both
        // curation engines are installed.
        assertEquals(FeatureAbility.SUPPORT, ImageSmartPicker.getAvailability(app).get("image_curation"));
        PhotoData photo = new PhotoData("1", "/sdcard/DCIM/1.jpg");
        Object[] out = offMain(() -> {
            ImageCurationDetector detector = ImageCurationDetector.getClient(app, 10, "test", new HashMap<>());
            detector.open();
            ImageSmartPicker picker = ImageSmartPicker.getClient(app, 10, "test", new HashMap<>());
            picker.open();
            // The same single-photo list is passed to both curation requests; only the curation
            // type differs between them.
            List<ImageData> items = Collections.singletonList(photo);
            return new Object[] {detector.startCurate(new CurationRequest("photo_curation", items)),
                detector.startCurate(new CurationRequest("video_curation", items)),
                picker.startCuratePhotos(Collections.singletonList(photo), new SelectParameter(true, false, true, null))};
        });
        // the engine answered without a curation result
        assertEquals(101, ((VisionResult<List<CurationItemResult>>) out[0]).getResultCode());
        // The video_curation request ends with 200, not the 101 of the photo request, so the
        // requested type changes the outcome.
        assertEquals(200, ((VisionResult<List<CurationItemResult>>) out[1]).getResultCode());
        // The smart picker's curation returns the same 101 as the photo curation call.
        assertEquals(101, ((VisionResult<?>) out[2]).getResultCode());
    }
}
