/*
 * Static helpers for image composition with no shared state. They derive a reduced display size,
 * reduce a width and height to an aspect ratio string, and check a four-value edge array against a
 * bitmap. They also flatten rows of paired values and convert face or clock rectangles to and from
 * flat int arrays in left, top, width, height order. The last helper downscales a bitmap to fit
 * within 4096×3072 while keeping its aspect ratio.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.composition;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.BitmapUtils;

import java.math.BigInteger;
import java.util.ArrayList;

public class ImageComposerUtil {

    /**
     * Together with STANDARD_HEIGHT, this is the bounding box that resizeToStandardSize fits large
     * bitmaps into.
     */
    private static final int STANDARD_WIDTH = 4096;
    private static final int STANDARD_HEIGHT = 3072;

    private static final String TAG = "ImageComposerUtil";
    private static final int DEFAULT_SCALE_VALUE = 1;
    /**
     * Number of ints per rectangle in the flat arrays: left, top, width and height.
     */
    private static final int FACE_RECT_SIZE = 4;

    /**
     * 私有构造函数，避免外部实例化对象。
     */
    private ImageComposerUtil() {
    }

    /**
     * 计算屏幕最小尺寸接口
     *
     * @param screenWidth 屏幕宽度。
     * @param screenHeight 屏幕高度。
     * @param maxMagnifyFactor 最大放大因子。
     * @return 屏幕最小宽高值。
     */
    public static int calDisplayMinSize(int screenWidth, int screenHeight, float maxMagnifyFactor) {
        // 如果最大放大因子为0那么返回默认值
        if (maxMagnifyFactor == 0) {
            VisionLog.warn(TAG, "get maxMagnifyFactor is zero return default size");
            // Falls back to the shorter screen side, which also avoids dividing by zero on the
            // next line.
            return Math.min(screenWidth, screenHeight);
        }
        // Divides the shorter side by the factor, and the int cast then truncates; for example,
        // 1080×2400 with factor 2.0 gives 540.
        float screenMinSize = (float) Math.min(screenWidth, screenHeight) / maxMagnifyFactor;
        VisionLog.debug(TAG, "get screenMinSize=" + screenMinSize);

        return (int) screenMinSize;
    }

    /**
     * 通过传入的宽高计算比例
     *
     * @param width 宽。
     * @param height 高。
     * @return 计算后的比例。
     */
    public static String calScaleSize(int width, int height) {
        int widthScale = DEFAULT_SCALE_VALUE;
        int heightScale = DEFAULT_SCALE_VALUE;
        BigInteger maxCommonFactor = BigInteger.valueOf(width)
            .gcd(BigInteger.valueOf(height));
        // The gcd is zero only when both inputs are zero; in that case the defaults give "1 1".
        if (maxCommonFactor.intValue() != 0) {
            widthScale = width / maxCommonFactor.intValue();
            heightScale = height / maxCommonFactor.intValue();
        }

        // Reduced ratio joined by a space; for example, 1920×1080 has gcd 120 and gives "16 9".
        String scale = widthScale + " " + heightScale;
        VisionLog.debug(TAG, "get scale=" + scale);

        return scale;
    }

    /**
     * 校验保护边沿检测参数
     *
     * @param protectEdgeSize 保护边缘尺寸。
     * @param bitmap 输入图片。
     */
    public static boolean checkProtectEdgeParam(int[] protectEdgeSize, Bitmap bitmap) {
        String errorMsg = null;
        // The array is read as left, top, right, bottom, pairing indices 0 and 2 horizontally and
        // 1 and 3 vertically.
        if (protectEdgeSize == null || protectEdgeSize.length != 4) {
            errorMsg = "protectEdgeSize is null or protectEdgeSize.length != 4";
        } else {
            int horizontalLeng = protectEdgeSize[0] + protectEdgeSize[2];
            // Left and right must be equal; top and bottom are only checked for their total.
            if (protectEdgeSize[0] != protectEdgeSize[2]) {
                errorMsg = "protectEdgeSize left != right";
            } else if (horizontalLeng > bitmap.getWidth()*0.5) {
                errorMsg = "protectEdgeSize left + right length > bitmap width * 0.5";
            } else {
                int vertialLeng = protectEdgeSize[1] + protectEdgeSize[3];
                if (vertialLeng > bitmap.getHeight()*0.5) {
                    errorMsg = "protectEdgeSize top + bottom length > bitmap height * 0.5";
                }
            }
        }

        if (errorMsg != null) {
            VisionLog.error(TAG, errorMsg);
            // Returns true when the parameters are invalid and false when they pass.
            return true;
        }

        return false;
    }

    /**
     * 二维非均匀数组转为一维数组。
     *
     * @param wordSizeArr 二维数组。
     * @return 一维数组。
     */
    public static int[] convertArr2DTo1D(int[][] wordSizeArr) {
        String errorMsg = null;
        if (wordSizeArr != null) {
            // The output size is the sum of all row lengths.
            int totalLength = 0;
            for (int[] row : wordSizeArr) {
                totalLength += row.length;
            }
            int[] wordSizeArr1D = new int[totalLength];
            int wordSizeArr1DIndex = 0;
            // Copies the rows in order; for example, {{1,2},{3,4,5,6}} gives {1,2,3,4,5,6}.
            for (int[] ints : wordSizeArr) {
                // One odd-length row makes the whole result null, even if earlier rows were
                // already copied.
                if (ints.length % 2 != 0) {
                    errorMsg = "wordSizeArr size is non-even number";
                    break;
                }
                for (int i : ints) {
                    wordSizeArr1D[wordSizeArr1DIndex] = i;
                    wordSizeArr1DIndex++;
                }
            }
            if (errorMsg == null) {
                // An empty outer array gives an empty result.
                return wordSizeArr1D;
            }
        } else {
            errorMsg = "wordSizeArr is null!";
        }

        VisionLog.error(TAG, errorMsg);
        return null;

    }

    /**
     * 脸型数组转为脸型rect。
     *
     * @param faceRectList 人脸数组。
     * @return 人脸rect。
     */
    public static Rect[] faceArrayToRect(final int[] faceRectList) {
        // An empty array passes this check and yields an empty Rect array.
        if (faceRectList == null || faceRectList.length % FACE_RECT_SIZE != 0) {
            VisionLog.warn(TAG, "faceRectList is null or is illegal!");
            return new Rect[0];
        }
        Rect[] rectlist = new Rect[faceRectList.length / FACE_RECT_SIZE];
        int index = 0;
        for (int i = 0; i < faceRectList.length; i = i + FACE_RECT_SIZE) {
            int left = faceRectList[i];
            int top = faceRectList[i + 1];
            int rectWidth = faceRectList[i + 2];
            int rectHeight = faceRectList[i + 3];
            // Turns width and height into right and bottom edges; for example, {10,20,30,40}
            // becomes Rect(10,20,40,60).
            Rect rect = new Rect(left, top, left + rectWidth, top + rectHeight);
            rectlist[index++] = rect;
        }
        return rectlist;
    }

    /**
     * 脸型rect转化为数组
     *
     * @param faceRect 脸型rect。
     * @return int脸型数组。
     */
    public static int[] faceRectToArray(Rect[] faceRect) {
        if (faceRect == null || faceRect.length == 0) {
            VisionLog.warn(TAG, "faceRect is null or is empty!");
            return new int[0];
        }
        ArrayList<Integer> list = new ArrayList<>();
        for (Rect rect : faceRect) {
            // Null entries are skipped, so the output holds four ints for each non-null Rect only.
            if (rect != null) {
                list.add(rect.left);
                list.add(rect.top);
                list.add(rect.width());
                list.add(rect.height());
            }
        }
        return list.stream().mapToInt(Integer::valueOf).toArray();
    }

    /**
     * 由矩形Rect得到数组。
     *
     * @param clockRect 矩形Rect。
     * @return 获取的矩形Rect数组。
     */
    public static int[] getClockRectArr(Rect clockRect) {
        if (clockRect == null) {
            VisionLog.error(TAG, "clockRect is null!");
            return new int[0];
        }
        // Uses the same left, top, width, height layout as faceRectToArray.
        return new int[]{clockRect.left, clockRect.top, clockRect.width(), clockRect.height()};
    }

    /**
     * 拼图图像预处理
     *
     * @param originBitmap 原图。
     * @return 处理后的图像。
     */
    public static Bitmap resizeToStandardSize(Bitmap originBitmap) {
        if (originBitmap == null || originBitmap.isRecycled()) {
            VisionLog.error(TAG, "resizeToStandardSize input param bitmap is null or isRecycled!");
            return null;
        }

        // 获取原始高宽
        int orgWidth = originBitmap.getWidth();
        int orgHeight = originBitmap.getHeight();
        if (orgWidth == 0 || orgHeight == 0) {
            VisionLog.error(TAG, "orgWidth or orgHeight is 0!");
            return null;
        }

        // 若不超过限制，直接返回原图，无需resize
        if (orgWidth <= STANDARD_WIDTH && orgHeight <= STANDARD_HEIGHT) {
            VisionLog.debug(TAG, "bitmap size is:" + orgWidth + " " + orgHeight + "; unnecessary resize");
            // Returns the same instance rather than a copy, so a caller cannot tell from the
            // result whether a new bitmap was made.
            return originBitmap;
        }

        // 计算原始高宽比
        float orgRatio = 1.0f * (float) orgWidth / (float) orgHeight;
        VisionLog.info(TAG, "input bitmap scale ratio:" + orgRatio);

        // 计算长宽限制
        int targetWidth = STANDARD_WIDTH; // 面向4:3的输入进行宽度限制
        int targetHeight = STANDARD_HEIGHT; // 面向3:4的输入进行高度限制
        // Images wider than 4:3 are bounded by width, all others by height. Example: 8000×3000
        // (ratio about 2.67) gives 4096×1536, and 3000×6000 (ratio 0.5) gives 1536×3072.
        if (orgRatio >= (float) targetWidth / (float) targetHeight) {
            // 对4:3的图片，目标高度转换调整为比例限制，宽度为边界值
            targetHeight = (int) ((float) targetWidth / orgRatio);
        } else {
            // 对3:4的图片，目标宽度转换调整为比例限制，高度为边界值
            targetWidth = (int) (orgRatio * (float) targetHeight);
        }
        VisionLog.debug(TAG, "orgWidth:" + orgWidth + ","
            + "orgHeight:" + orgHeight + ","
            + "targetWidth:" + targetWidth + ","
            + "targetHeight:" + targetHeight);

        // 按计算后的宽高resize
        return BitmapUtils.resizeBitmap(originBitmap, targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
    }
}
