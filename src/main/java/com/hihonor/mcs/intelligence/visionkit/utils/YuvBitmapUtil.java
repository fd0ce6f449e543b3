package com.hihonor.mcs.intelligence.visionkit.utils;

import android.graphics.Bitmap;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.nio.ByteBuffer;

/**
 * RGB模式转换工具类
 *
 */
public class YuvBitmapUtil {

    private static final String TAG = "YuvBitmapUtil";

    private YuvBitmapUtil() {}

    /**
     * argbToNv21
     *
     * @param argb 像素矩阵
     * @param width 宽
     * @param height 高
     * @return byte[]
     */
    private static byte[] argbToNv21(int[] argb, int width, int height) {
        // Produces NV21: width*height luma bytes followed by one interleaved V,U pair per 2x2
        // block. For 4x2 that is 8 + 4 = 12 bytes.
        if (argb == null) {
            return new byte[0];
        }
        final int pixelSize = 3;
        final int shift = 16;
        final int shiftG = 8;
        final int shiftValue = 8;
        final int lumaV1 = 66;
        final int lumaV2 = 129;
        final int lumaV3 = 25;
        final int lumaOffset = 16;
        final int bigSideLumaV = 112;
        final int lumaV4 = 38;
        final int lumaV5 = 74;
        final int lumaV6 = 94;
        final int lumaV7 = 18;
        final int redV = 128;
        final int yMask = 0xFF0000;
        final int gMask = 0xFF00;
        final int bMask = 0xFF;
        final int halfPixel = 2;
        int index = 0;
        int yuvIndex = 0;
        int r;
        int g;
        int b;
        int y;
        int u;
        int v;
        int yuvSize = width * height;
        // Example: 640x480 gives 307200 luma bytes and 460800 bytes in total.
        int yuvAll = (yuvSize * pixelSize) / halfPixel;
        int uvp = yuvSize;
        byte[] yuv = new byte[yuvAll];

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Alpha is ignored, and only the red, green and blue bytes are used.
                r = (argb[index] & yMask) >> shift;
                g = (argb[index] & gMask) >> shiftG;
                b = argb[index] & bMask;

                // well known RGB to YUV algorithm
                y = ((lumaV1 * r + lumaV2 * g + lumaV3 * b + redV) >> shiftValue) + lumaOffset;
                // Adding 128 before the shift by 8 (divide by 256) rounds the result. Chroma is
                // centred on 128.
                u = ((-lumaV4 * r - lumaV5 * g + bigSideLumaV * b + redV) >> shiftValue) + redV;
                v = ((bigSideLumaV * r - lumaV6 * g - lumaV7 * b + redV) >> shiftValue) + redV;

                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2.
                // Note the sampling is every other pixel AND every other scanline.
                yuv[yuvIndex++] = (byte) y;
                // The uvp bound keeps each pair inside the array. V is written before U, as NV21
                // requires.
                if (j % halfPixel == 0 && index % halfPixel == 0 && uvp <= yuvAll - halfPixel) {
                    yuv[uvp++] = (byte) v;
                    yuv[uvp++] = (byte) u;
                }
                index++;
            }
        }
        return yuv;
    }

    /**
     * bitmapToBgr
     *
     * @param bitmap 原图
     * @return bgr byte[]
     */
    public static byte[] bitmapToBgr(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // Assumes 4 bytes per pixel in R,G,B,A order, as ARGB_8888 copies out. Each pixel becomes
        // B,G,R and alpha is dropped: 100 pixels give 400 bytes in and 300 out.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);

        byte[] rgbaArray = buffer.array();
        byte[] bgrArray = new byte[rgbaArray.length / 4 * 3];
        int index = 3;
        int first = 2;
        int second = 1;
        for (int i = 0; i < rgbaArray.length / 4; i++) {
            bgrArray[i * index] = rgbaArray[i * 4 + first];
            bgrArray[i * index + 1] = rgbaArray[i * 4 + second];
            bgrArray[i * index + 2] = rgbaArray[i * 4];
        }
        return bgrArray;
    }

    /**
     * bitmapToNv21
     *
     * @param bitmap 原图
     * @param inputWidth 宽
     * @param inputHeight 高
     * @return nv21 byte[]
     */
    public static byte[] bitmapToNv21(Bitmap bitmap, int inputWidth, int inputHeight) {
        // inputWidth and inputHeight select the top-left region. They may be smaller than the
        // bitmap but never larger.
        if (bitmap == null || bitmap.getWidth() < inputWidth || bitmap.getHeight() < inputHeight) {
            VisionLog.error(TAG, "input param illegal!");
            return new byte[0];
        }

        int[] argb = new int[inputWidth * inputHeight];

        // A stride of inputWidth packs rows without gaps, as argbToNv21 expects.
        bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);
        return argbToNv21(argb, inputWidth, inputHeight);
    }

    /**
     * nv12 to nv21 方法
     *
     * @param nv12Bytes nv12图片bytes
     * @param nv21Bytes 要赋值的nv21图片bytes
     * @param pictureWidth 宽
     * @param pictureHeight 高
     */
    public static void nV12ToNV21(byte[] nv12Bytes, byte[] nv21Bytes, int pictureWidth, int pictureHeight) {
        // Both arrays must hold at least width*height*3/2 bytes. The luma plane is copied
        // unchanged, and only the order within each chroma pair differs.
        if (nv21Bytes == null || nv12Bytes == null) {
            return;
        }
        final int halfPixel = 2;
        int half = halfPixel;
        int pictureArea = pictureWidth * pictureHeight;
        System.arraycopy(nv12Bytes, 0, nv21Bytes, 0, pictureArea);
        for (int i = 0; i < pictureArea; i++) {
            nv21Bytes[i] = nv12Bytes[i];
        }

        // swap each interleaved chroma pair
        for (int i = 0; i + 1 < pictureArea / 2; i += half) {
            // Even offsets are filled here and odd ones in the next loop. nv12Bytes and nv21Bytes
            // must be different arrays, because the second loop reads source bytes that the first
            // would otherwise have overwritten.
            nv21Bytes[pictureArea + i] = nv12Bytes[i + pictureArea + 1];
        }
        for (int i = 0; i + 1 < pictureArea / 2; i += half) {
            nv21Bytes[i + pictureArea + 1] = nv12Bytes[i + pictureArea];
        }
    }

    /**
     * nv21 to nv12 方法
     *
     * @param nv21Bytes nv21图片bytes
     * @param nv12Bytes 要赋值的nv12图片bytes
     * @param pictureWidth 宽
     * @param pictureHeight 高
     */
    public static void nV21ToNV12(byte[] nv21Bytes, byte[] nv12Bytes,
        int pictureWidth, int pictureHeight) {
        if (nv21Bytes == null || nv12Bytes == null) {
            return;
        }
        final int halfPixel = 2;
        int half = halfPixel;
        int pictureArea = pictureWidth * pictureHeight;
        System.arraycopy(nv21Bytes, 0, nv12Bytes, 0, pictureArea);
        for (int i = 0; i < pictureArea; i++) {
            nv12Bytes[i] = nv21Bytes[i];
        }

        // swap each interleaved chroma pair
        for (int i = 0; i + 1 < pictureArea / 2; i += half) {
            // Same pair swap as nV12ToNV21. The source and destination must again be different
            // arrays.
            nv12Bytes[pictureArea + i] = nv21Bytes[i + pictureArea + 1];
        }
        for (int i = 0; i + 1 < pictureArea / 2; i += half) {
            nv12Bytes[i + pictureArea + 1] = nv21Bytes[i + pictureArea];
        }
    }

}
