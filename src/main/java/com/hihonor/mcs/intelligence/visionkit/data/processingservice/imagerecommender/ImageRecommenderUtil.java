/*
 * Helpers for the image recommender that act on wallpaper table entries. They load a bitmap from
 * an entry's file path and store or read typed values in a named SharedPreferences file. They also
 * check whether an entry already holds every composition result that a CompositionConfig requires,
 * and test an entry against the size and aesthetic-score limits of an ImageFilterConfig. The rest
 * recycle bitmaps and hash strings to hex SHA-256 checksums. The two preference methods are
 * synchronized on the class, so within one process a save and a read never run at the same time.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database.WallpaperTableData;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ImageRecommenderUtil {

    private static final String TAG = "ImageRecommenderUtil";

    /**
     * 私有构造函数，避免外部实例化对象。
     */
    private ImageRecommenderUtil() {
    }

    /**
     * 将字节流字符串化
     *
     * @param bytes 字节流。
     * @return 字节流字符串化结果
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexChars = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF keeps negative bytes from being sign-extended into eight hex
            // digits.
            String hex = Integer.toHexString(0xFF & b);
            // Pads single-digit values so every byte takes two characters; for example, 0x0A
            // becomes "0a".
            if (hex.length() == 1) {
                hexChars.append('0');
            }
            hexChars.append(hex);
        }
        return hexChars.toString();
    }

    /**
     * 通过图片路径获取bitmap对象
     *
     * @param photoEntity 图片信息数据库项。
     * @return 图片对应的bitmap对象
     */
    public static Bitmap getBitmapByDataPath(WallpaperTableData photoEntity) {
        // photoEntity itself must be non-null, since its path is read without a check.
        if (photoEntity.path == null || photoEntity.path.isEmpty()) {
            VisionLog.error(TAG, "photo path sync failed, photo id = "
                + photoEntity.localId);
            return null;
        }

        // Try-with-resources closes the stream on both paths. decodeStream returns null rather
        // than throwing when the data is not a decodable image.
        try (FileInputStream input = new FileInputStream(photoEntity.path)) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            VisionLog.error(TAG, "load bitmap from photo path failed, photo path = "
                + photoEntity.path);
            return null;
        }
    }

    /**
     * 将部分信息以键值对的形式存放到应用的SP库中.
     *
     * @param context 应用上下文。
     * @param spName 应用sp名。
     * @param key 需要获取内容的键值。
     * @param value 需要获取写入的内容。
     */
    public static synchronized void saveInfoToSp(Context context,
        String spName,
        String key,
        Object value) {
        if (context == null || spName == null || key == null || value == null) {
            VisionLog.error(TAG, "saveInfoToSp: input is illegal.");
            return;
        }

        boolean ret = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (value instanceof String) {
            // commit() writes synchronously and reports success, which is what ret records.
            ret = editor.putString(key, (String) value).commit();
        } else if (value instanceof Boolean) {
            ret = editor.putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof Integer) {
            ret = editor.putInt(key, (Integer) value).commit();
        } else if (value instanceof Float) {
            ret = editor.putFloat(key, (Float) value).commit();
        } else if (value instanceof Long) {
            ret = editor.putLong(key, (Long) value).commit();
        } else {
            // ret stays false here, so an unsupported type such as Double is also logged as a
            // failed write below.
            VisionLog.error(TAG, "unsupported value type.");
        }

        if (ret) {
            VisionLog.info(TAG, "write " + key + " to sp done.");
        } else {
            VisionLog.error(TAG, "write " + key + " to sp failed.");
        }
    }

    /**
     * 从应用的SP库中按键值读取信息.
     *
     * @param context 应用上下文。
     * @param spName 应用sp名。
     * @param key 需要获取内容的键值。
     * @param type 需要获取的内容值的类型。
     * @return 读取到的内容，类型不支持时为null。
     */
    public static synchronized Object getInfoFromSp(Context context,
        String spName,
        String key,
        Class<?> type) {
        // There is no null check here, unlike in saveInfoToSp, so context must be non-null.
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (type == String.class) {
            return sharedPreferences.getString(key, "");
        } else if (type == boolean.class) {
            return sharedPreferences.getBoolean(key, false);
        } else if (type == int.class) {
            return sharedPreferences.getInt(key, 0);
        } else if (type == float.class) {
            return sharedPreferences.getFloat(key, 0.0f);
        } else if (type == long.class) {
            return sharedPreferences.getLong(key, 0L);
        } else {
            VisionLog.error(TAG, "unsupported value type.");
        }
        return null;
    }

    /**
     * 判断所有输入的字符串是否合法
     */
    private static boolean isAllResultStrValid(List<String> results) {
        // Any null or empty string fails the check; an empty list passes.
        for (String one : results) {
            if (one == null || one.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断图片是否经过了构图
     *
     * @param photoEntity 图片信息数据库项。
     * @param compositionConfig 构图配置。
     * @return 是否经过了构图。
     */
    public static boolean isAnalysisComplete(WallpaperTableData photoEntity,
        CompositionConfig compositionConfig) {
        List<String> results = new ArrayList<>();
        boolean needCompositeUnFoldState;
        PictureSize unFoldSize = compositionConfig.compositionTargetSizeExpand;
        // 非空及非0判断
        needCompositeUnFoldState = unFoldSize != null && PictureSize.isValid(unFoldSize);

        // Status 0 requires both the dof and nDof fields, 1 only the dof fields, and 2 only the
        // nDof fields. That makes 4 strings in case 0 and 2 in the others, doubled when the
        // unfolded state is needed.
        switch (compositionConfig.compositionDoFStatus) {
            case 0:
                results.add(photoEntity.dofCompResultInFoldState);
                results.add(photoEntity.dofCompLabelInFoldState);
                results.add(photoEntity.nDofCompResultInFoldState);
                results.add(photoEntity.nDofCompLabelInFoldState);
                if (needCompositeUnFoldState) {
                    results.add(photoEntity.dofCompResultInUnFoldState);
                    results.add(photoEntity.dofCompLabelInUnFoldState);
                    results.add(photoEntity.nDofCompResultInUnFoldState);
                    results.add(photoEntity.nDofCompLabelInUnFoldState);
                }
                break;
            case 1:
                results.add(photoEntity.dofCompResultInFoldState);
                results.add(photoEntity.dofCompLabelInFoldState);
                if (needCompositeUnFoldState) {
                    results.add(photoEntity.dofCompResultInUnFoldState);
                    results.add(photoEntity.dofCompLabelInUnFoldState);
                }
                break;
            case 2:
                results.add(photoEntity.nDofCompResultInFoldState);
                results.add(photoEntity.nDofCompLabelInFoldState);
                if (needCompositeUnFoldState) {
                    results.add(photoEntity.nDofCompResultInUnFoldState);
                    results.add(photoEntity.nDofCompLabelInUnFoldState);
                }
                break;
            default:
                VisionLog.error(TAG, "composition dof status is not right.");
                return false;
        }

        return isAllResultStrValid(results);
    }

    /**
     * 判断图片是否应该被过滤
     *
     * @param photoEntity 图片信息数据库项。
     * @param filterConfig 过滤配置。
     * @return 是否应该被过滤。
     */
    public static boolean isShouldFiltered(WallpaperTableData photoEntity, ImageFilterConfig filterConfig) {
        if (photoEntity == null || filterConfig == null) {
            // Missing input counts as filtered, so such entries are never recommended.
            return true;
        }

        int width = photoEntity.width;
        int height = photoEntity.height;
        float aestheticScore = photoEntity.aestheticScore;

        // The comparisons are strict, so values equal to a minimum pass. For example, with a
        // minimum of 1080×1920, a 1080×1080 photo is filtered by height.
        return width < filterConfig.minSize.width
            || height < filterConfig.minSize.height
            || aestheticScore < filterConfig.minAestheticScore;
    }

    /**
     * bitmap回收
     *
     * @param bitmap 待回收的bitmap。
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // The check makes repeated calls harmless and lets a null be passed.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 计算字符串的SHA-256校验值
     *
     * @param inputStr 待计算的字符串。
     * @return 十六进制校验值，算法不可用时为空字符串。
     */
    public static String toCheckSum(String inputStr) {
        String res;
        try {
            // A missing algorithm is the only handled failure; a null inputStr throws on the next
            // line.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(inputStr.getBytes(StandardCharsets.UTF_8));
            byte[] sha256Bytes = digest.digest();
            // A SHA-256 digest is 32 bytes, so the result is 64 hex characters.
            res = bytesToHex(sha256Bytes);
        } catch (NoSuchAlgorithmException e) {
            VisionLog.error(TAG, "toCheckSum " + e.getMessage());
            return "";
        }
        return res;
    }
}
