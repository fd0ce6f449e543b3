/*
 * Round-trips vision result and request types through their Bundle, JSON and Parcel forms. Each
 * converted copy must keep the identifying fields of the original. Engine answers are built as a
 * Bundle with the status under resultCode beside the payload, then turned back with
 * convertToVisionResult. Covered types: label results from a nested bundle or a JSON string,
 * command-eraser params with a validity check, preload codes through a Parcel, object regions,
 * similar-image groups and image quality.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;

import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.EraserType;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser.CommandEraserInputParam;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser.IntentInfo;
import com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser.MainCharacterRect;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelDetectInfo;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagequality.ImageQualityInfo;
import com.hihonor.mcs.intelligence.visionkit.data.multiobjectsdetect.ObjectDetectResults;
import com.hihonor.mcs.intelligence.visionkit.data.multiobjectsdetect.ObjectRegionInfo;
import com.hihonor.mcs.intelligence.visionkit.data.preloadcode.PreLoadCodeInfo;
import com.hihonor.mcs.intelligence.visionkit.data.preloadcode.PreLoadCodeResults;
import com.hihonor.mcs.intelligence.visionkit.data.similarimage.SimilarImageGroupInfo;
import com.hihonor.mcs.intelligence.visionkit.data.similarimage.SimilarImageGroupResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ResultConvertersTest {
    @Test
    public void labelsTravelAsBundleOrJson() {
        LabelDetectInfo qrCode = new LabelDetectInfo();
        qrCode.setIdentification(1336);
        qrCode.setConfidence(0.9f);
        LabelResult labels = new LabelResult();
        labels.setLabelContent(Collections.singletonList(qrCode));
        labels.setImageFeature(Arrays.asList(0.5f, 0.25f));

        Bundle engineAnswer = new Bundle();
        engineAnswer.putInt("resultCode", 0);
        // The label payload is nested under image_label_detect, beside the top-level resultCode.
        engineAnswer.putBundle("image_label_detect", labels.convertToBundle());
        VisionResult<LabelResult> fromBundle = new LabelResult().convertToVisionResult(engineAnswer);
        assertEquals(0, fromBundle.getResultCode());
        assertEquals(1336, fromBundle.getResult().getLabelContent().get(0).getIdentification());
        assertEquals(Arrays.asList(0.5f, 0.25f), fromBundle.getResult().getImageFeature());

        // A Bundle key holds one value, so putting a String under image_label_detect replaces the
        // nested bundle. With the feature flag set, the JSON label 1310 must be read instead.
        engineAnswer.putBoolean("key_image_label_detect_is_return_feature", true);
        engineAnswer.putString("image_label_detect", "{\"labelContent\":[{\"identification\":1310,\"confidence\":1.0}]}");
        LabelResult fromJson = new LabelResult().convertToVisionResult(engineAnswer).getResult();
        assertEquals(1310, fromJson.getLabelContent().get(0).getIdentification());
    }

    @Test
    public void requestsAndResultsRoundTrip() {
        ArrayList<MainCharacterRect> rects = new ArrayList<>(Collections.singletonList(
            new MainCharacterRect(new Rect(1, 2, 30, 40))));
        CommandEraserInputParam param = new CommandEraserInputParam(EraserType.PASSER_BY_YOYO, true, "s1", 2, 0.5f,
            new IntentInfo(1, rects));
        // The param goes to a Bundle and back; the copy must still pass isValid and keep its type,
        // session id and rectangle.
        CommandEraserInputParam back = CommandEraserInputParam.fromBundle(CommandEraserInputParam.toBundle(param));
        assertTrue(CommandEraserInputParam.isValid(back));
        assertEquals(EraserType.PASSER_BY_YOYO, back.getEraserType());
        assertEquals("s1", back.getSessionId());
        assertEquals(new Rect(1, 2, 30, 40), back.getIntentInfo().mainCharacterRectList.get(0).getRect());
        // Built with SMART, false, intent type 2 and zero values, this param must be rejected by
        // isValid.
        assertFalse(CommandEraserInputParam.isValid(new CommandEraserInputParam(EraserType.SMART, false, "s", 0, 0f,
            new IntentInfo(2, rects))));

        PreLoadCodeResults codes = new PreLoadCodeResults();
        codes.setResultCode(0);
        codes.setPreloadCodeInfoArrayList(Collections.singletonList(new PreLoadCodeInfo(5, "ticket")));
        Parcel parcel = Parcel.obtain();
        codes.writeToParcel(parcel, 0);
        // writeToParcel leaves the position at the end of the data, so it is rewound to 0 before
        // createFromParcel reads.
        parcel.setDataPosition(0);
        PreLoadCodeResults parcelled = PreLoadCodeResults.CREATOR.createFromParcel(parcel);
        assertEquals("ticket", parcelled.getPreloadCodeInfoArrayList().get(0).getDecodeStr());

        ObjectDetectResults objects = new ObjectDetectResults();
        objects.setObjectRegionInfoArrayList(Collections.singletonList(new ObjectRegionInfo(3, 0.8f, new Rect(0, 0, 5, 5))));
        // No resultCode is added here; only the region label is checked after conversion.
        ObjectDetectResults objectsBack = new ObjectDetectResults().convertToVisionResult(objects.convertToBundle())
            .getResult();
        assertEquals(3, objectsBack.getObjectRegionInfoArrayList().get(0).getLabel());

        SimilarImageGroupInfo group = new SimilarImageGroupInfo();
        group.setGroupId(7);
        SimilarImageGroupResult groups = new SimilarImageGroupResult();
        // The map key 7 matches the group's own id, so get(7) on the converted map finds it.
        groups.setGroupInfo(new HashMap<>(Collections.singletonMap(7, group)));
        Bundle groupBundle = groups.convertToBundle();
        // The engine status is added beside the payload so that getResultCode has a value to
        // return.
        groupBundle.putInt("resultCode", 0);
        VisionResult<SimilarImageGroupResult> groupsBack = new SimilarImageGroupResult().convertToVisionResult(groupBundle);
        assertEquals(0, groupsBack.getResultCode());
        assertEquals(7, groupsBack.getResult().getGroupInfo().get(7).getGroupId());

        // Built with score 0.75 and rank 2; only the rank is checked after conversion.
        Bundle quality = new ImageQualityInfo(0.75f, 2).convertToBundle();
        quality.putInt("resultCode", 0);
        assertEquals(2, new ImageQualityInfo().convertToVisionResult(quality).getResult().getRank());
    }
}
