package com.hihonor.mcs.intelligence.visionkit.utils;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.Image;
import android.os.SystemClock;
import android.util.Base64;

import com.hihonor.mcs.intelligence.visionkit.data.VisionImage;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * bitmap相关工具类
 *
 */
public class BitmapUtils {
    private static final int INT_TWO = 2;
    private static final int INT_ZERO = 0;
    private static final int NEXT_POWER_2 = 2;
    private static final int NEXT_POWER_4 = 4;
    private static final int NEXT_POWER_8 = 8;
    private static final int NEXT_POWER_16 = 16;
    private static final int NEXT_POWER_MAX = 30;
    private static final int COMPUTE_SAMPLE_SIZE = 8;
    private static final String TAG = "BitmapUtils";
    private static final int QUALITY_HIGH = 100;
    /**
     * yuv farming 1
     */
    private static final float YUV_DISPLACEMENT_FACTOR = 1.164f;
    /**
     * yuv farming 2
     */
    private static final float YUV_RED_FACTOR = 1.596f;
    /**
     * yuv farming 3
     */
    private static final float YUV_GREEN_DECREASE_FACTOR = 0.391f;
    /**
     * yuv farming 4
     */
    private static final float YUV_GREEN_FACTOR = 0.813f;
    /**
     * yuv farming 5
     */
    private static final float YUV_BLACK_FACTOR = 2.018f;
    /**
     * yuv farming 6
     */
    private static final int YUV_TOTAL_DIGIT = 128;
    /**
     * total 24 digit
     */
    private static final int INT_DIGIT_24 = 24;
    private static final int INT_DIGIT = 16;
    private static final int INT_THREE = 3;
    /**
     * half 8 digit
     */
    private static final int HALF_INT_DIGIT = 8;
    /**
     * 1 int value
     */
    private static final int LONG_INT_DIGIT = 0xff;
    /**
     * maximum value of a color channel
     */
    private static final int YUV_TRANSFER_MEDIUM = 0xff;
    /**
     * opaque alpha channel
     */
    private static final int RGBA_TRANSFER_MEDIUM = 0xff << HALF_INT_DIGIT << HALF_INT_DIGIT << HALF_INT_DIGIT;
    private static final int BUFFER_OFFSET = 2;
    /**
     * default sample size
     */
    private static final int DEFAULTINSAMPLESIZE = 1;
    private static final int TIMES_BIT_TO_BYTE = 8;
    /**
     * whether the opencv library was loaded
     */
    private static boolean isLoadJni;

    static {
        VisionLog.info(TAG, "resize static");
        // A failed load is caught so the class still initialises; resizeByOpencv checks isLoadJni
        // and returns null instead of calling the native method.
        try {
            // load opencv
            System.loadLibrary("OpencvResize_Android");
            VisionLog.info(TAG, "load jni successfully");
            isLoadJni = true;
        } catch (UnsatisfiedLinkError e) {
            isLoadJni = false;
            VisionLog.error(TAG, "WARNING: could not load library OpencvResize_Android! url: " + e.getMessage());
        }
    }

    private BitmapUtils() {
    }

    /**
     * Create a NV21 format buffer from a bitmap argb buffer
     *
     * @param argb   argb
     * @param width  width
     * @param height height
     * @return file byte[] array
     */
    private static byte[] argbToNv21(final int[] argb, int width, int height) {
        // Output layout is width*height luma bytes, then interleaved V,U pairs at half resolution
        // in both directions, so the array is frameSize*3/2 bytes; a 4x2 image gives 8 + 4 = 12
        // bytes.
        if (argb == null) {
            return new byte[0];
        }
        int frameSize = width * height;
        byte[] yuv = new byte[frameSize * INT_THREE / INT_TWO];

        int yIndex = 0;
        int uvIndex = frameSize;
        int r;
        int g;
        int b;
        int y;
        int u;
        int v;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Coefficients are fixed-point values scaled by 256, and the +128 rounds before
                // the shift. White (255,255,255) gives y = 235 and black gives y = 16. Each chroma
                // row of coefficients sums to zero, so any gray pixel gives u = v = 128.
                r = (argb[index] & 0xff0000) >> INT_DIGIT;
                g = (argb[index] & 0xff00) >> HALF_INT_DIGIT;
                b = argb[index] & LONG_INT_DIGIT;
                // Transformation yuv

                y = ((66 * r + 129 * g + 25 * b + 128) >> HALF_INT_DIGIT) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> HALF_INT_DIGIT) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> HALF_INT_DIGIT) + 128;

                yuv[yIndex++] = (byte) y;
                // One V,U pair is written per 2x2 block, only on even rows and even positions,
                // with V first. The bound check keeps chroma writes inside the array.
                if (j % INT_TWO == 0 && index % INT_TWO == 0 && uvIndex <= yuv.length - BUFFER_OFFSET) {
                    yuv[uvIndex++] = (byte) v;
                    yuv[uvIndex++] = (byte) u;
                }
                index++;
            }
        }
        return yuv;
    }

    /**
     * bitmapToNv21
     *
     * @param bitmap bitmap
     * @param width  width
     * @param height height
     * @return file byte[] array
     */
    public static byte[] bitmapToNv21(Bitmap bitmap, int width, int height) {
        // Only the top-left width x height region is read, with a row stride of width, so the
        // bitmap must be at least that large.
        if (bitmap == null || bitmap.getWidth() < width || bitmap.getHeight() < height) {
            return null;
        }
        int[] argb = new int[width * height];

        bitmap.getPixels(argb, 0, width, 0, 0, width, height);

        return argbToNv21(argb, width, height);
    }

    /**
     * byteArrToIntArr
     *
     * @param inputBitmap Bitmap
     * @param maskByte    mask byte[]
     * @return int[] mask
     */
    public static int[] byteArrToIntArr(Bitmap inputBitmap, final byte[] maskByte) {
        int[] masks;

        if (inputBitmap == null) {
            VisionLog.error(TAG, "inputBitmap is null");
            return null;
        }

        if (maskByte.length != inputBitmap.getWidth() * inputBitmap.getHeight()) {
            VisionLog.error(TAG, "maskByte is illegal");
            return null;
        }

        masks = new int[inputBitmap.getWidth() * inputBitmap.getHeight()];

        for (int i = 0; i < masks.length; i++) {
            int value = maskByte[i] & LONG_INT_DIGIT;
            // Each mask byte is copied into R, G and B with opaque alpha; for example, 0x40
            // becomes 0xFF404040.
            masks[i] = 0xff << INT_DIGIT_24 | value << INT_DIGIT | value << HALF_INT_DIGIT | value;
        }

        return masks;
    }

    /**
     * checkImageAllValid
     *
     * @param visionImage image
     * @return boolean
     */
    public static boolean checkImageAllValid(VisionImage visionImage) {
        if (visionImage == null) {
            VisionLog.error(TAG, "input image is null");
            return false;
        }

        // A non-empty byte array takes precedence: then only the metadata decides, and the bitmap
        // is not looked at.
        if (visionImage.getByteArray() != null && visionImage.getByteArray().length > 0) {
            // check metadata
            return ((visionImage.getMetadata() != null) &&
                    (visionImage.getMetadata().getWidth() > 0) &&
                    (visionImage.getMetadata().getHeight() > 0));
        } else if (visionImage.getBitmap() != null && !visionImage.getBitmap().isRecycled()) {
            return true;
        } else {
            VisionLog.error(TAG, "input image is illegal!");
            return false;
        }
    }

    /**
     * checkImageByteArrayValid
     *
     * @param visionImage image
     * @return boolean
     */
    public static boolean checkImageByteArrayValid(VisionImage visionImage) {
        return visionImage != null && visionImage.getByteArray() != null &&
                visionImage.getByteArray().length > 0;
    }

    /**
     * checkImageValid：判定客户图片和结果图片的有效性
     *
     * @param bitmap bitmap
     * @return boolean
     */
    public static boolean checkImageValid(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * checkImageValid：判定客户图片和结果图片的有效性
     *
     * @param visionImage visionImage
     * @return boolean
     */
    public static boolean checkImageValid(VisionImage visionImage) {
        return visionImage != null && visionImage.getBitmap() != null && !visionImage.getBitmap().isRecycled();
    }

    /**
     * compareSize
     *
     * @param bitmap bitmap
     * @param size   size
     * @return boolean
     */
    public static boolean compareSize(Bitmap bitmap, int size) {
        if (!checkImageValid(bitmap)) {
            VisionLog.error(TAG, "bitmap is null");
            return false;
        }
        // The size compared is the JPEG encoding at quality 100, not the pixel byte count. If an
        // IOException is caught, length stays 0.
        int length = 0;
        try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_HIGH, os);
            length = os.toByteArray().length;
        } catch (IOException e) {
            VisionLog.error(TAG, "compareSize Exception:" + e.getMessage());
        }
        return length > size;
    }

    /**
     * computeSampleSize
     *
     * @param scale scale
     * @return sample size
     */
    public static int computeSampleSize(float scale) {
        // Zero or negative scales, and any scale of 1 or more, give 1.
        if (scale <= 0) {
            return 1;
        }
        int initialSize = Math.max((int) Math.ceil(1 / scale), 1);
        // Up to 8, the value is rounded up to a power of two; above that, it is rounded up to a
        // multiple of 8. Scale 0.15 gives ceil(6.67) = 7, which becomes 8; scale 0.05 gives 20,
        // which becomes 24.
        return initialSize <= 8 ? nextPowerOf2(initialSize) : (initialSize + 8 - 1) / 8 * 8;
    }

    /**
     * Convert bitmap to byte array.
     *
     * @param bitmap   the bitmap
     * @param isRecycle the isRecycle
     * @return converted bytes
     */
    public static byte[] convertBitmapToBytes(Bitmap bitmap, boolean isRecycle) {
        if (bitmap == null) {
            return null;
        }

        byte[] bytes = null;
        try {
            // Copies raw pixels in the bitmap's own config, not an encoded image. The buffer is
            // sized by getByteCount so the whole copy fits.
            ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(byteBuffer);
            byte[] array = null;
            if (null != byteBuffer) {
                array = byteBuffer.array();
            }
            bytes = array;
        } catch (IllegalStateException | IllegalArgumentException e) {
            VisionLog.error(TAG, "copyPixelsToBuffer fail,exception: " + e.getMessage());
        } finally {
            // Recycling happens in finally, so with isRecycle the bitmap is unusable afterwards
            // even if the copy failed.
            if (isRecycle) {
                recycleBitmap(bitmap);
            }
        }
        return bytes;
    }

    /**
     * decodeNv21ToBitmap
     *
     * @param yuv    yuv格式数据
     * @param width  宽
     * @param height 高
     * @return Bitmap 位图
     */
    public static Bitmap decodeNv21ToBitmap(final byte[] yuv, final int width, final int height) {
        // decode Y, U, and V values on the YUV 420 buffer described as YCbCr_422_SP by Android
        // See the YuvImage class
        int total = width * height;
        // yuv must hold at least width*height*3/2 bytes: luma first, then one chroma row of width
        // bytes for every two image rows.
        int[] argb = new int[total];

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                final int y = yuv[j * width + i] & LONG_INT_DIGIT;
                // i & -2 rounds the column down to an even value, so both pixels of a pair read
                // the same two chroma bytes.
                final int u = yuv[width * height + (j >> 1) * width + (i & -2) + 1] & LONG_INT_DIGIT;
                final int v = yuv[width * height + (j >> 1) * width + (i & -2) + 0] & LONG_INT_DIGIT;
                float r;
                float g;
                float b;
                // Luma below 16 is clamped to 16 before the offset, so it maps to black instead of
                // a negative value.
                r = YUV_DISPLACEMENT_FACTOR * (Math.max(y, 16) - 16) + YUV_RED_FACTOR * (v - 128);
                g = YUV_DISPLACEMENT_FACTOR * (Math.max(y, 16) - 16) - YUV_GREEN_FACTOR * (v - 128) -
                        YUV_GREEN_DECREASE_FACTOR * (u - YUV_TOTAL_DIGIT);
                b = YUV_DISPLACEMENT_FACTOR * (Math.max(y, 16) - 16) + YUV_BLACK_FACTOR * (u - 128);

                // Each channel is clamped to 0..255 before packing, so no channel can spill into
                // its neighbour's bits.
                r = (r < 0) ? 0 : Math.min(Math.round(r), YUV_TRANSFER_MEDIUM);
                g = (g < 0) ? 0 : Math.min(Math.round(g), YUV_TRANSFER_MEDIUM);
                b = (b < 0) ? 0 : Math.min(Math.round(b), YUV_TRANSFER_MEDIUM);

                // RGBA_TRANSFER_MEDIUM is 0xff000000, so adding it sets opaque alpha; its low 24
                // bits are zero, so the addition acts as an OR.
                argb[j * width + i] = RGBA_TRANSFER_MEDIUM + ((int) r << INT_DIGIT
                        | (int) g << HALF_INT_DIGIT | (int) b);
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Encode the given image and return the encoded string.
     *
     * @param image the image to encode
     * @return encoded string
     */

    public static String encodeImage(Bitmap image) {
        if (image == null) {
            return null;
        }
        // Returns null for null input, and an empty string if an IOException is caught.
        String encodedImage = "";

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            image.compress(Bitmap.CompressFormat.JPEG, QUALITY_HIGH, baos);
            encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            VisionLog.error(TAG, "failed to encode image!!");
        }
        return encodedImage;
    }

    /**
     * Encode the given image to byte.
     *
     * @param image the image to encode
     * @return encoded byte
     */
    public static Optional<byte[]> encodeImageToByte(Bitmap image) {
        if (image != null) {
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                image.compress(Bitmap.CompressFormat.JPEG, QUALITY_HIGH, baos);
                // Optional.empty is returned only for null input or a caught IOException.
                return Optional.ofNullable(baos.toByteArray());
            } catch (IOException e) {
                VisionLog.info(TAG, "encode image to byte ioexception");
            }
        }
        return Optional.empty();
    }

    /**
     * get the pixel config, if config is null
     *
     * @param inputBitmap inputBitmap
     * @return Config
     */
    private static Bitmap.Config getConfig(Bitmap inputBitmap) {
        Bitmap.Config config = inputBitmap.getConfig();
        return config == null ? Bitmap.Config.ARGB_8888 : config;
    }

    /**
     * getDataFromImage
     *
     * @param image       image:android.media.Image
     * @param isCopyPixel boolean
     * @return data
     */
    public static ByteArray getDataFromImage(Image image, boolean isCopyPixel) {
        Rect crop = image.getCropRect();
        int format = image.getFormat();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        // Sized to the first plane's row stride, which holds one row of any plane whose stride is
        // not larger.
        byte[] rowData = new byte[planes[0].getRowStride()];
        // 计算yuv像素总长度
        int expectedDataSize = (width * height * ImageFormat.getBitsPerPixel(format) / TIMES_BIT_TO_BYTE);
        ByteArray byteArray = ByteArray.obtainByteArray(expectedDataSize);
        int channelOffset = 0;
        // interleaved write positions of the second and third planes
        int uOffset = 0;
        int vOffset = 0;
        // The first plane is copied at full resolution; later planes are treated as half width and
        // half height.
        for (int i = 0; i < planes.length; i++) {
            // 获取YUV每个通道的数据
            ByteBuffer buffer = planes[i].getBuffer();
            // 每个通道的一行图像数据的跨度
            int rowStride = planes[i].getRowStride();
            // 像素点跨度
            int pixelStride = planes[i].getPixelStride();
            // 1. 计算每个通道的取图图片中的1宽度宽和高
            // ImageFormat.YUV_420_888 是 YUV420的通用（任意平面）格式，其中 Y 的比例为 1,V 和 U 的比例各为 1/4，可以是交错像素，也可以不是交错像素。
            int shift = (i == 0) ? 0 : 1;
            int w = crop.width() >> shift;
            int h = crop.height() >> shift;
            // Start of the crop inside this plane. In chroma planes, coordinates are halved: crop
            // (left 10, top 4) starts at row 2, column 5 times pixelStride.
            int bytesOffSet = (crop.top >> shift) * rowStride + (crop.left >> shift) * pixelStride;

            ((Buffer) buffer).position(bytesOffSet);
            for (int row = 0; row < h; row++) {
                int bytesPerPixel = ImageFormat.getBitsPerPixel(format) / TIMES_BIT_TO_BYTE;
                int length;
                // The bytes-per-pixel check is integer 12 / 8 = 1 for YUV_420_888, so only planes
                // with pixel stride 1 are copied row by row.
                if (pixelStride == bytesPerPixel) { // 有Buffer,检测像素跨度和数据格式一致
                    length = bytesPerPixel * w;
                    buffer.get(byteArray.getData(), channelOffset, length);
                    channelOffset += length;
                    // Set after each contiguous copy. When the luma plane ends, this fixes where
                    // interleaved chroma starts. isCopyPixel puts V first (NV21 order); otherwise
                    // U comes first (NV12 order).
                    uOffset = isCopyPixel ? channelOffset + 1 : channelOffset;
                    vOffset = isCopyPixel ? channelOffset : channelOffset + 1;
                } else { // 有Buffer,枚举逐个取每一个像素数据，去除没用数据
                    // Reads only up to the last sample of the row, because the final row of a
                    // plane may end before a full rowStride.
                    length = bytesPerPixel + (w - 1) * pixelStride;
                    buffer.get(rowData, 0, length);
                    if (i == 1) { // U
                        for (int col = 0; col < w; col++) {
                            byteArray.getData()[uOffset] = rowData[(col * pixelStride)];
                            uOffset += 2;
                        }
                    }
                    if (i == 2) { // V
                        for (int col = 0; col < w; col++) {
                            byteArray.getData()[vOffset] = rowData[(col * pixelStride)];
                            vOffset += 2;
                        }
                    }
                }
                // The skip to the next row is left out after the last row, so the position never
                // moves past the buffer limit.
                if (row < h - 1) {
                    ((Buffer) buffer).position(buffer.position() + rowStride - length);
                }
            }
        }
        return byteArray;
    }

    /**
     * getScaleBySideLength
     *
     * @param width    inputWidth
     * @param height   inputHeight
     * @param expected expected
     * @return float
     */
    public static float getScaleBySideLength(int width, int height, int expected) {
        // The side that overshoots more decides; for 1920x1080 with expected 960, min(0.5, 0.889)
        // = 0.5.
        return Math.min((float) expected / width, (float) expected / height);
    }

    /**
     * Return the next power of 2.
     * <p>
     * If the input value `v` is a power of 2 then it will be returned.
     * <p>
     * The next power of 2 is calculated using the following recipe:
     * <pre class="prettyprint">
     * v--;
     * v |= v >> 1;
     * v |= v >> 2;
     * v |= v >> 4;
     * v |= v >> 8;
     * v |= v >> 16;
     * v++;
     * </pre>
     *
     * @param v Value to round up to the next highest power of 2
     * @return The next closest power of 2, or 0 if v is less than or equal to 0.
     */
    private static int nextPowerOf2(int v) {
        //一、为了使计算正确，通常还要事先把value减1，否则当一个数原本就是2次幂时，会被计算成原来的2倍（因为算法第一步就先加了一个1）
        v--;
        //二、右移
        //2倍、4倍、8倍 ,16倍；找出二进制表示值中第一个出现值为1的地方，把【之后】的每一个位都置为值1
        //对于一个2次幂减1的数来说，它的最高位为1，低位全为1，把低位全部置为1
        v |= v >> 1;
        v |= v >> NEXT_POWER_2;
        v |= v >> NEXT_POWER_4;
        v |= v >> NEXT_POWER_8;
        v |= v >> NEXT_POWER_16;

        // For 5: 4 (0100) spreads to 0111 = 7, then +1 gives 8. Exact powers stay the same, and 1
        // stays 1.
        return v + 1;
    }

    /**
     * 回收bitmap
     *
     * @param bitmap 待回收的图片
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * resizeBitmap
     *
     * @param inputBitmap  Bitmap image
     * @param maxSizeLimit maxSizeLimit
     * @return Bitmap
     */
    public static Bitmap resizeBitmap(Bitmap inputBitmap, int maxSizeLimit) {
        if (inputBitmap == null) {
            VisionLog.error(TAG, "bitmap is null");
            return null;
        }
        // 创建操作图片用的 Matrix 对象
        Matrix m = new Matrix();
        int byteSize = inputBitmap.getByteCount();
        if (byteSize > 0) {
            // Byte count grows with area, so the per-side scale is the square root. For 4,000,000
            // bytes and a limit of 1,000,000, the scale is 0.5. A limit above the current size
            // enlarges the image.
            float compressSize = (float) Math.sqrt((float) maxSizeLimit / byteSize);
            VisionLog.info(TAG, "compressSize=" + compressSize);
            // 缩放
            m.postScale(compressSize, compressSize);
        } else {
            VisionLog.error(TAG, "bitmap is empty");
            return null;
        }
        // 创建并返回缩放后的图片
        return Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(), inputBitmap.getHeight(), m, true);
    }

    /**
     * OpenCV缩放
     *
     * @param inputBitmap  inputBitmap
     * @param targetWidth  targetWidth
     * @param targetHeight targetHeight
     * @return 结果bitmap
     */
    public static Bitmap resizeByOpencv(Bitmap inputBitmap, int targetWidth, int targetHeight) {
        // Returns null when the library or native call fails, but returns the input itself for
        // invalid input or an unchanged size.
        if (!isLoadJni) {
            VisionLog.error(TAG, "load opencv so fail");
            return null;
        }
        if (!checkImageValid(inputBitmap) || targetWidth <= 0 || targetHeight <= 0) {
            VisionLog.error(TAG, "image is null");
            return inputBitmap;
        }
        // 无需resize
        if (inputBitmap.getWidth() == targetWidth && inputBitmap.getHeight() == targetHeight) {
            return inputBitmap;
        }
        long spendTime = SystemClock.elapsedRealtime();

        Bitmap outputBitmap;

        try {
            // The native method takes height before width, and always receives an ARGB_8888
            // bitmap.
            outputBitmap = opencvResize(targetHeight, targetWidth, transToArgbConfig(inputBitmap, Bitmap.Config.ARGB_8888));
            VisionLog.info(TAG, "compressBitmap: spendTime/ms:" + (SystemClock.elapsedRealtime() - spendTime));
            return outputBitmap;
        } catch (UnsatisfiedLinkError e) {
            VisionLog.error(TAG, "opencvResize native exception is " + e);
        }
        return null;
    }


    private static native Bitmap opencvResize(int targetHeight, int targetWidth, Bitmap inputBitmap);

    /**
     * resizeBitmap
     *
     * @param inputBitmap  inputBitmap
     * @param targetWidth  targetWidth
     * @param targetHeight targetHeight
     * @param newConfig    newConfig
     * @return Bitmap
     */
    public static Bitmap resizeBitmap(Bitmap inputBitmap, int targetWidth, int targetHeight, Bitmap.Config newConfig) {
        if (inputBitmap == null) {
            VisionLog.error(TAG, "inputBitmap is null");
            return null;
        }
        VisionLog.debug(TAG, "resizeBitmap started");
        Bitmap resultImageBitmap;
        long spendTime = System.currentTimeMillis();
        // The caller's bitmap is never recycled. The else branch runs only when configs differ, so
        // transToArgbConfig returns a new copy, and only that copy is recycled.
        if (inputBitmap.getConfig() == newConfig) {
            resultImageBitmap = Bitmap.createScaledBitmap(inputBitmap, targetWidth, targetHeight, true);
        } else {
            Bitmap transToArgbBitmap = transToArgbConfig(inputBitmap, newConfig);
            resultImageBitmap =
                    Bitmap.createScaledBitmap(transToArgbBitmap, targetWidth, targetHeight, true);
            transToArgbBitmap.recycle();
        }

        VisionLog.debug(TAG, "resizeBitmap stopped, cost " + (System.currentTimeMillis() - spendTime) + " ms.");
        return resultImageBitmap;
    }

    /**
     * 根据角度旋转Bitmap对象
     *
     * @param b        传入的Bitmap对象
     * @param rotateDegree 旋转角度
     * @param width    宽
     * @param height   高
     * @return 根据角度旋转后的Bitmap
     */
    public static Bitmap rotateBitmap(Bitmap b, int rotateDegree, int width, int height) {
        // Zero returns the same instance; any other angle returns a new bitmap. A 90-degree turn
        // swaps the output's width and height.
        if (rotateDegree == 0) {
            return b;
        }
        Bitmap returnBm;
        Matrix matrix = new Matrix();
        // 旋转图片 动作
        matrix.postRotate(rotateDegree);
        // 创建新的图片
        returnBm = Bitmap.createBitmap(b, 0, 0, width, height, matrix, false);
        return returnBm;
    }

    public static Bitmap transToArgbConfig(Bitmap imageBitmap, Bitmap.Config config) {
        // Returns the same instance when the config already matches, otherwise a mutable copy, so
        // callers cannot assume they own the result.
        return imageBitmap.getConfig() != config ? imageBitmap.copy(config, true) : imageBitmap;
    }

    /**
     * 将客户图片的属性赋赋值给识别结果图片
     *
     * @param clientImageBitmap 客户端传的图片
     * @param resultImageBitmap 识别结果图片
     */
    public static void updateResultImageMetadataByClientImage(Bitmap clientImageBitmap, Bitmap resultImageBitmap) {
        if (checkImageValid(clientImageBitmap) && checkImageValid(resultImageBitmap)) {
            boolean hasAlpha = clientImageBitmap.hasAlpha();
            resultImageBitmap.setHasAlpha(hasAlpha);
            VisionLog.debug(TAG, "setHasAlpha done hasAlpha = " + hasAlpha);
            ColorSpace colorSpace = clientImageBitmap.getColorSpace();
            if (colorSpace != null) {
                // setColorSpace can reject a color space for the result's config. The catch leaves
                // the result image usable with its previous color space.
                try {
                    // 填入色彩空间
                    resultImageBitmap.setColorSpace(colorSpace);
                    VisionLog.debug(TAG, "setColorSpace done");
                } catch (IllegalArgumentException e) {
                    VisionLog.error(TAG, "set color space exception");
                }
            } else {
                VisionLog.warn(TAG, "client image color space is empty");
            }
        } else {
            VisionLog.warn(TAG, "client image or outputBitmap check InValid");
        }

    }

}
