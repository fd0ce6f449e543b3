/*
 * Prepares images and geometry for text recognition: checkBitmap screens a bitmap by size, aspect
 * ratio and pixel count, getBitmapFromBundle pulls the input bitmap out of a Bundle, and
 * encodeImage turns a bitmap into a Base64 JPEG under a byte budget by lowering quality step by
 * step. getPixel rescales a bitmap and spreads its colours into a planar float array. extendPoints
 * grows a four-corner box to cover more points, using the integer and float min/max helpers
 * defined at the bottom. Nothing is shared between calls apart from constants.
 */
package com.hihonor.mcs.intelligence.visionkit.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Base64;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class OCRUtil {
    private static final String TAG = "OCRUtil";

    private static final float NEGATIVE_FLOAT_NUM = -0.0f;
    private static final int MAX_WIDTH_HEIGHT_RATIO = 50;
    private static final int JPG_QUALITY_90 = 90;
    private static final int MAX_JPG_QUALITY_100 = 100;
    private static final int JPG_QUALITY_STRIDE = 10;
    private static final int MAX_PIXEL_FOR_FOCUS = 200000000;
    private static final int MIN_WIDTH_HEIGHT_FOR_FS_OCR = 20;

    /**
     * Bit pattern of -0.0f, used by min(float) to tell negative zero from positive zero, since the
     * two compare equal with ==.
     */
    private static long negativeZeroFloatBits = Float.floatToRawIntBits(NEGATIVE_FLOAT_NUM);

    /**
     * check Bitmap is legal
     *
     * @param bitmap bitmap
     * @return boolean bitmap is legal
     */
    public static boolean checkBitmap(Bitmap bitmap) {
        // Each failed check fills errorMsg and falls through to a single error log; only a bitmap
        // that passes every check returns true early.
        String errorMsg = "";
        if (bitmap == null || bitmap.isRecycled()) {
            errorMsg = "Try to get test output on a null bitmap.";
        } else {
            VisionLog.info(TAG, "checkBitmap width = " + bitmap.getWidth() + ",height = "
                    + bitmap.getHeight());
            // Both sides must be at least 20 pixels, which also keeps the divisor of the ratio
            // below above zero.
            if (bitmap.getHeight() < MIN_WIDTH_HEIGHT_FOR_FS_OCR
                    || bitmap.getWidth() < MIN_WIDTH_HEIGHT_FOR_FS_OCR) {
                errorMsg = "width or height is too small!";
            } else {
                // Integer division truncates, so 1000x20 gives 50 and passes, while 1020x20 gives
                // 51 and is rejected.
                int ratio = max(bitmap.getWidth(),
                        bitmap.getHeight()) / min(bitmap.getWidth(), bitmap.getHeight());
                if (ratio > MAX_WIDTH_HEIGHT_RATIO) {
                    errorMsg = "ratio is too large!";
                } else {
                    // The upper bound is 200,000,000 pixels; for example 20000x10000 passes,
                    // sitting exactly at the limit.
                    int pixels = bitmap.getWidth() * bitmap.getHeight();
                    if (pixels > MAX_PIXEL_FOR_FOCUS) {
                        errorMsg = "pixels is too large!";
                    } else {
                        return true;
                    }
                }
            }
        }
        VisionLog.error(TAG, errorMsg);
        return false;
    }

    /**
     * Copy point
     */
    private static Point copy(Point point) {
        return new Point(point.x, point.y);
    }

    /**
     * encode bitmap to base64 string
     *
     * @param bitmap  bitmap
     * @param maxSize image maxSize
     * @return String base64 string
     */
    public static String encodeImage(Bitmap bitmap, int maxSize) {
        String base64Image = null;
        // A null or recycled bitmap, or a budget of zero or less, yields null without compressing.
        if (bitmap != null && !bitmap.isRecycled() && maxSize > 0) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = JPG_QUALITY_90;
            try {
                // jpeg compress
                bitmap.compress(Bitmap.CompressFormat.JPEG, MAX_JPG_QUALITY_100, baos);
                // The first try is at full quality; if that already fits in maxSize no loop runs
                // and the logged quality stays 90.
                byte[] bytes = baos.toByteArray();
                // Quality steps through 90, 80, ..., 0, so there are at most eleven retries; if
                // even quality 0 exceeds maxSize the loop stops and that last, oversized result is
                // still encoded.
                while (bytes != null && bytes.length > maxSize && quality >= 0) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    bytes = baos.toByteArray();
                    // The decrement follows each attempt, so the debug log below reports one
                    // stride below the quality actually used, e.g. -10 after the quality-0
                    // attempt.
                    quality -= JPG_QUALITY_STRIDE;
                }
                baos.close();
                // NO_WRAP keeps the Base64 output on one line with no line breaks.
                base64Image = Base64.encodeToString(bytes, Base64.NO_WRAP);
            } catch (IOException e) {
                VisionLog.error(TAG, "encodeImage Exception : " + e.getMessage());
            } finally {
                try {
                    baos.close();
                } catch (IOException ex) {
                    VisionLog.error(TAG, "baos close fail : " + ex.getMessage());
                }
            }
            VisionLog.debug(TAG, "after compress quality is " + quality);
        }
        return base64Image;
    }

    /**
     * extendPoints coordinate
     */
    public static Point[] extendPoints(Point[] dst, Point[] src) {
        // dst must have at least four slots, the ordinal of POINT_COORDINATE_LENGTH; shorter
        // arrays are returned untouched.
        if (dst.length < PointCoordinate.POINT_COORDINATE_LENGTH.ordinal()) {
            VisionLog.error(TAG, "Invalid block points number: " + dst.length);
            return dst;
        }
        // An empty first slot means dst holds no box yet, so the first four points of src are
        // copied in as the starting corners; src then needs at least four entries, and the copies
        // keep later updates from changing src's points.
        if (dst[PointCoordinate.COORDINATE_ZERO.ordinal()] == null) {
            dst[PointCoordinate.COORDINATE_ZERO.ordinal()] = copy(
                    src[PointCoordinate.COORDINATE_ZERO.ordinal()]);
            dst[PointCoordinate.COORDINATE_ONE.ordinal()] = copy(
                    src[PointCoordinate.COORDINATE_ONE.ordinal()]);
            dst[PointCoordinate.COORDINATE_TWO.ordinal()] = copy(
                    src[PointCoordinate.COORDINATE_TWO.ordinal()]);
            dst[PointCoordinate.COORDINATE_THREE.ordinal()] = copy(
                    src[PointCoordinate.COORDINATE_THREE.ordinal()]);
            return dst;
        }
        // The corners are treated as top-left, top-right, bottom-right and bottom-left, and each
        // is pushed outward on its own, giving the union box. Example: corners
        // (10,10),(20,10),(20,20),(10,20) and a src point (25,5) become
        // (10,5),(25,5),(25,20),(10,20).
        for (Point item : src) {
            dst[PointCoordinate.COORDINATE_ZERO.ordinal()].x = min(
                    dst[PointCoordinate.COORDINATE_ZERO.ordinal()].x, item.x);
            dst[PointCoordinate.COORDINATE_ZERO.ordinal()].y = min(
                    dst[PointCoordinate.COORDINATE_ZERO.ordinal()].y, item.y);
            dst[PointCoordinate.COORDINATE_ONE.ordinal()].x = max(
                    dst[PointCoordinate.COORDINATE_ONE.ordinal()].x, item.x);
            dst[PointCoordinate.COORDINATE_ONE.ordinal()].y = min(
                    dst[PointCoordinate.COORDINATE_ONE.ordinal()].y, item.y);
            dst[PointCoordinate.COORDINATE_TWO.ordinal()].x = max(
                    dst[PointCoordinate.COORDINATE_TWO.ordinal()].x, item.x);
            dst[PointCoordinate.COORDINATE_TWO.ordinal()].y = max(
                    dst[PointCoordinate.COORDINATE_TWO.ordinal()].y, item.y);
            dst[PointCoordinate.COORDINATE_THREE.ordinal()].x = min(
                    dst[PointCoordinate.COORDINATE_THREE.ordinal()].x, item.x);
            dst[PointCoordinate.COORDINATE_THREE.ordinal()].y = max(
                    dst[PointCoordinate.COORDINATE_THREE.ordinal()].y, item.y);
        }
        return dst;
    }

    /**
     * get bitmap from bundle
     *
     * @param bundle bundle
     * @return Bitmap
     */
    public static Bitmap getBitmapFromBundle(Bundle bundle) {
        String msg = "";
        if (bundle == null) {
            msg = "bundle is null";
        } else {
            // The bitmap is expected under the key "bitmap_input"; a null bundle, a missing entry
            // or a recycled bitmap gives a logged null.
            Bitmap bitmap = bundle.getParcelable("bitmap_input");
            if (bitmap == null || bitmap.isRecycled()) {
                msg = "bitmap is null or is recycled";
            } else {
                return bitmap;
            }
        }
        VisionLog.error(TAG, msg);
        return null;
    }

    /**
     * Get bitmap pixel
     *
     * @param bitmap bitmap
     * @param imageWidth image width
     * @param imageHeight image height
     * @return pixel data
     */
    public static float[] getPixel(Bitmap bitmap, int imageWidth, int imageHeight) {
        // A zero or negative target size returns an empty array before the bitmap is touched.
        if (imageWidth <= 0 || imageHeight <= 0) {
            VisionLog.error(TAG, "Input image size zero");
            return new float[] {};
        }
        String errorMsg = "";
        if (bitmap == null) {
            errorMsg = "error: Try to get pixel on a null bitmap.";
        } else if (bitmap.isRecycled()) {
            errorMsg = "error: Try to get pixel on a recycled bitmap.";
        } else {
            Bitmap bmpScale;
            // When the size already matches, scaling may hand back the source bitmap itself, so a
            // mutable ARGB_8888 copy is made; the recycle further down then acts on a private
            // bitmap rather than the caller's.
            if (imageWidth == bitmap.getWidth() && imageHeight == bitmap.getHeight()) {
                bmpScale = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true).copy(
                        Bitmap.Config.ARGB_8888, true);
            } else {
                bmpScale = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
            }
            if (bmpScale != null) {
                int pixels = imageWidth * imageHeight;
                // The output is planar, three times the pixel count: all red values, then all
                // green, then all blue, each in 0..255.
                float[] result = new float[pixels * 3];
                int row;
                int col;
                int R;
                int G;
                int B;
                int[] bmpCache = new int[pixels];
                bmpScale.getPixels(bmpCache, 0, imageWidth, 0, 0, imageWidth, imageHeight);
                int offset = 0;
                for (row = 0; row < imageHeight; ++row) {
                    for (col = 0; col < imageWidth; ++col) {
                        // R is the row-major index and equals offset here. For a 2x2 image, the
                        // pixel at row 1, column 0 has R = 2, G = 6 and B = 10.
                        R = row * imageWidth + col;
                        G = pixels + R;
                        B = pixels + G;
                        int color = bmpCache[offset++];
                        result[R] = (float) Color.red(color);
                        result[G] = (float) Color.green(color);
                        result[B] = (float) Color.blue(color);
                    }
                }
                // The scaled bitmap belongs to this method and is freed before the result is
                // returned.
                if (!bmpScale.isRecycled()) {
                    bmpScale.recycle();
                }
                return result;
            } else {
                errorMsg = "error: Try to createScaledBitmap ";
            }
        }
        VisionLog.error(TAG, errorMsg);
        return new float[] {};
    }

    /**
     * compute max value
     */
    public static int max(int a, int b) {
        return a < b ? b : a;
    }

    /**
     * compute min value
     */
    public static float min(float a, float b) {
        // A NaN in a is returned as is; a NaN in b falls through to the last comparison, which is
        // false and so also returns NaN.
        if (Float.isNaN(a)) {
            return a;
        } else if (a == 0.0F && b == 0.0F && Float.floatToRawIntBits(b) == negativeZeroFloatBits) {
            return b;
        } else {
            return a <= b ? a : b;
        }
    }

    /**
     * compute min value
     */
    public static int min(int a, int b) {
        return a > b ? b : a;
    }

    /**
     * The constants are declared in the order of their values, so ordinal() as used by
     * extendPoints matches the stored value; POINT_COORDINATE_LENGTH gives the required corner
     * count of four.
     */
    private enum PointCoordinate {
        COORDINATE_ZERO(0), COORDINATE_ONE(1), COORDINATE_TWO(2), COORDINATE_THREE(3),
        POINT_COORDINATE_LENGTH(4);

        private final int value;

        PointCoordinate(int value) {
            this.value = value;
        }

        public int getOrdinal() {
            return value;
        }
    }

    private enum BoundingBox {
        LEFT_TOP_X, LEFT_TOP_Y, RIGHT_TOP_X, RIGHT_TOP_Y, RIGHT_BOTTOM_X, RIGHT_BOTTOM_Y,
        LEFT_BOTTOM_X, LEFT_BOTTOM_Y
    }

    private enum OCRResult {
        CORNER_POINTS, TEXT_VALUE, COST_TIME
    }
}
