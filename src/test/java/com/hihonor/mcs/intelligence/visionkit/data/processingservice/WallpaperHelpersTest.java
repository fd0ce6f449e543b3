/*
 * Pins down wallpaper composition helpers and image-recommender helpers with concrete inputs and
 * outputs. Covered: display sizes, aspect ratios, edge-margin checks, face rectangle conversions,
 * downscaling, feature bundles, filtering, analysis completeness, the SHA-256 checksum and
 * shared-preference storage. The two tests share no state.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition.ImageComposerUtil;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.CompositionConfig;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.ImageFilterConfig;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.ImageRecommenderUtil;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.PictureSize;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.WallpaperFeatures;
import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database.WallpaperTableData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WallpaperHelpersTest {
    @Test
    public void compositionHelpers() {
        // 540 equals the smaller side, 1080, divided by the factor 2.
        assertEquals(540, ImageComposerUtil.calDisplayMinSize(1080, 2340, 2f));
        // 1920 and 1080 share a divisor of 120, giving 16 by 9, joined with a space.
        assertEquals("16 9", ImageComposerUtil.calScaleSize(1920, 1080));
        Bitmap page = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        // On a 1000-pixel-wide page, the first and third margins summing to 500 (exactly half)
        // give false, while 251 each, summing to 502, give true.
        assertFalse(ImageComposerUtil.checkProtectEdgeParam(new int[] {250, 0, 250, 0}, page));
        assertTrue(ImageComposerUtil.checkProtectEdgeParam(new int[] {251, 0, 251, 0}, page));
        assertArrayEquals(new int[] {1, 2, 3, 4}, ImageComposerUtil.convertArr2DTo1D(new int[][] {{1, 2}, {3, 4}}));
        // Each face is x, y, width, height: Rect(10, 20, 10+30, 20+40) is expected, and
        // faceRectToArray reverses the conversion.
        Rect[] faces = ImageComposerUtil.faceArrayToRect(new int[] {10, 20, 30, 40});
        assertEquals(new Rect(10, 20, 40, 60), faces[0]);
        assertArrayEquals(new int[] {10, 20, 30, 40}, ImageComposerUtil.faceRectToArray(faces));
        // The 8000x3000 input is scaled to a 4096-pixel long side at the same 8:3 ratio: 3000 ×
        // 4096 / 8000 = 1536.
        Bitmap wide = ImageComposerUtil.resizeToStandardSize(Bitmap.createBitmap(8000, 3000, Bitmap.Config.ARGB_8888));
        assertEquals(4096, wide.getWidth());
        assertEquals(1536, wide.getHeight());
    }

    @Test
    public void recommenderHelpers() {
        WallpaperFeatures features = new WallpaperFeatures(Collections.singletonList(Arrays.asList(0.5f, 1f)),
            Arrays.asList(0.25f));
        WallpaperFeatures back = WallpaperFeatures.fromBundle(WallpaperFeatures.toBundle(features));
        assertEquals(features.prePhotoFeatures, back.prePhotoFeatures);
        assertEquals(features.nextPhotoFeature, back.nextPhotoFeature);

        WallpaperTableData photo = new WallpaperTableData();
        photo.width = 800;
        photo.height = 600;
        photo.aestheticScore = 0.7f;
        photo.dofCompResultInFoldState = "r";
        photo.dofCompLabelInFoldState = "l";
        ImageFilterConfig filter = new ImageFilterConfig();
        filter.minSize = new PictureSize(720, 480);
        filter.minAestheticScore = 0.8f;
        // Expected true: the 800x600 size clears the 720x480 minimum, but the 0.7 aesthetic score
        // is below the 0.8 minimum.
        assertTrue(ImageRecommenderUtil.isShouldFiltered(photo, filter));
        CompositionConfig composition = new CompositionConfig();
        composition.compositionDoFStatus = 1;
        // With fold-state results set and DoF status 1 the analysis is complete. Adding a
        // 2000x1800 expand target makes it incomplete.
        assertTrue(ImageRecommenderUtil.isAnalysisComplete(photo, composition));
        composition.compositionTargetSizeExpand = new PictureSize(2000, 1800);
        assertFalse(ImageRecommenderUtil.isAnalysisComplete(photo, composition));

        // The standard SHA-256 test vector for "abc", as lowercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
            ImageRecommenderUtil.toCheckSum("abc"));
        Application app = RuntimeEnvironment.getApplication();
        // The stored int must read back through the same preference name and key when the type is
        // given as int.class.
        ImageRecommenderUtil.saveInfoToSp(app, "wallpaper", "count", 3);
        assertEquals(3, ImageRecommenderUtil.getInfoFromSp(app, "wallpaper", "count", int.class));
    }
}
