/*
 * Checks vector similarity, YUV frame layouts, bitmap-to-NV21 conversion, sample sizing, and
 * passing bytes and bitmaps through shared memory. Native graphics mode is used so bitmaps hold
 * real pixels that can be read back.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SharedMemory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    @Test
    public void vectorsAndYuvFrames() {
        // Identical vectors give 1 and vectors 45 degrees apart give 1/√2 ≈ 0.7071. Vectors of
        // different lengths give exactly 0.
        assertEquals(1f, VectorTools.calculateSimilarity(Arrays.asList(1f, 0f), Arrays.asList(1f, 0f)), 1e-6f);
        assertEquals(0.7071f, VectorTools.calculateSimilarity(Arrays.asList(1f, 0f), Arrays.asList(1f, 1f)), 1e-4f);
        assertEquals(0f, VectorTools.calculateSimilarity(Arrays.asList(1f), Arrays.asList(1f, 1f)), 0f);

        // A 4x2 frame: eight luma bytes, then four interleaved chroma bytes. NV12 swaps each
        // chroma pair, so 10, 11 becomes 11, 10.
        byte[] nv21 = {1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13};
        byte[] nv12 = BundleParamsUtil.nv21ToNv12(nv21);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 11, 10, 13, 12}, nv12);
        byte[] back = new byte[nv21.length];
        YuvBitmapUtil.nV12ToNV21(nv12, back, 4, 2);
        assertArrayEquals(nv21, back);

        Bitmap white = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // A 2x2 frame needs 4 luma bytes plus 2 chroma bytes; for pure white the chroma sits at
        // the neutral 128.
        byte[] whiteNv21 = BitmapUtils.bitmapToNv21(white, 2, 2);
        assertEquals(6, whiteNv21.length);
        assertEquals((byte) 128, whiteNv21[4]);
        assertEquals(8, BitmapUtils.computeSampleSize(0.15f));
    }

    @Test
    public void bytesAndBitmapsTravelInSharedMemory() {
        SharedMemory memory = SharedMemoryUtil.putBytesToSharedMemory("frame", new byte[] {9, 8, 7});
        assertArrayEquals(new byte[] {9, 8, 7}, SharedMemoryUtil.getBytesFromSharedMemory(memory));

        Bitmap red = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bundle bundle = new Bundle();
        // The bitmap is stored under key image; reading it back also releases the shared memory,
        // and the last pixel at (2, 1) must still be red.
        VisionSharedMemoryUtil.putBitmapAndSizeToBundle(bundle, red, "image", "image1", false);
        Bitmap back = VisionSharedMemoryUtil.getBitmapFromBundleAndRelease(bundle, "image", Bitmap.Config.ARGB_8888);
        assertEquals(3, back.getWidth());
        assertEquals(Color.RED, back.getPixel(2, 1));
    }
}
