/*
 * Carries an image-quality score (float) and rank (int), both -1 until set, and moves them across
 * process boundaries in two forms: a Parcel holding the score then the rank, and a Bundle keyed by
 * the two string constants. convertToBundle writes the Bundle form. convertToVisionResult reads a
 * reply Bundle back into this same instance, preferring a parcelled ImageQualityInfo under its own
 * key and falling back to the two plain keys. The returned VisionResult wraps this object, so it
 * is updated in place.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagequality;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

/**
 * 图像质量评分结果信息类，记录了图像质量的评分分数与档位。
 */
@Keep
public class ImageQualityInfo implements IDataProcessor<ImageQualityInfo>, Parcelable {
    /**
     * 获取图片质量评分功能项标识。
     */
    public static final int FUNC_GET_CLARITY = 0;

    /**
     * 图像质量分数字段名。
     */
    private static final String BUNDLE_KEY_IMAGE_QUALITY_SCORE = "image_quality_key_score";
    
    /**
     * 图像质量档位字段名。
     */
    private static final String BUNDLE_KEY_IMAGE_QUALITY_RANK = "image_quality_key_rank";
    
    /**
     * ImageQualityInfo类名，用于日志信息。
     */
    private static final String TAG = "ImageQualityInfo";

    // 默认分数与档位为-1

    /**
     * 图像质量评分分数。
     */
    private float mScore = -1;
    
    /**
     * 图像质量档位
     */
    private int mRank = -1;

    /**
     * 构造函数。
     */
    public ImageQualityInfo() {
    }
    
    /**
     * 构造函数。
     *
     * @param score 图像质量评分分数。
     * @param rank 图像质量档位。
     */
    public ImageQualityInfo(float score, int rank) {
        this.mRank = rank;
        this.mScore = score;
    }

    /**
     * Parcel构造函数。
     *
     * @param parcel Parcel序列化包
     */
    protected ImageQualityInfo(Parcel parcel) {
        // The read order, score then rank, must match writeToParcel, because Parcel fields are
        // positional and a mismatch would misread the values.
        mScore = parcel.readFloat();
        mRank = parcel.readInt();
    }

    /**
     * Android unmarshalling looks this factory up by the CREATOR name; it delegates to the Parcel
     * constructor.
     */
    public static final Creator<ImageQualityInfo> CREATOR = new Creator<ImageQualityInfo>() {
        @Override
        public ImageQualityInfo createFromParcel(Parcel parcel) {
            return new ImageQualityInfo(parcel);
        }

        @Override
        public ImageQualityInfo[] newArray(int size) {
            return new ImageQualityInfo[size];
        }
    };

    /**
     * convert ImageQualityInfo to Bundle
     *
     * @return bundle
     */
    @NonNull
    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        bundle.putFloat(BUNDLE_KEY_IMAGE_QUALITY_SCORE, mScore);
        bundle.putInt(BUNDLE_KEY_IMAGE_QUALITY_RANK, mRank);
        return bundle;
    }

    /**
     * get ImageQualityInfo from Bundle
     *
     * @param bundle image quality bundle data
     * @return ImageQualityInfo
     */
    @NonNull
    @Override
    public VisionResult<ImageQualityInfo> convertToVisionResult(@Nullable Bundle bundle) {
        // The code stays 101 when the bundle is null, so a null reply yields 101 with the fields
        // unchanged (-1 if never set).
        int resultCode = 101;
        if (bundle != null) {
            // The class loader is set so that getParcelable below can unmarshal the nested
            // ImageQualityInfo.
            bundle.setClassLoader(ImageQualityInfo.class.getClassLoader());
            // A reply without a "resultCode" entry also reads as 101.
            resultCode = bundle.getInt("resultCode", 101);
            // 返回结果码不为成功时，直接返回当前对象。
            if (resultCode != 0) {
                // On any nonzero code the score and rank are left as they were.
                return new VisionResult<>(resultCode, this);
            }
            // A parcelled object under this key takes priority over the flat score and rank keys.
            Parcelable res = bundle.getParcelable("image_quality_bundle_result");
            if (res instanceof ImageQualityInfo) {
                ImageQualityInfo resQualityInfo = (ImageQualityInfo) res;
                this.mScore = resQualityInfo.getScore();
                this.mRank = resQualityInfo.getRank();
            } else {
                // This fallback handles replies that carry the flat keys; missing keys read as
                // 0.0f and 0, not -1. Example: {resultCode: 0, image_quality_key_score: 0.8,
                // image_quality_key_rank: 2} sets score 0.8 and rank 2.
                this.mScore = bundle.getFloat(BUNDLE_KEY_IMAGE_QUALITY_SCORE);
                this.mRank = bundle.getInt(BUNDLE_KEY_IMAGE_QUALITY_RANK);
            }
        }
        // Returns the code together with this instance, now updated.
        return new VisionResult<>(resultCode, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取图像质量档位。
     *
     * @return 图像质量档位。
     */
    public int getRank() {
        return mRank;
    }

    /**
     * 获取图像质量评分分数。
     *
     * @return 图像质量评分分数。
     */
    public float getScore() {
        return mScore;
    }

    /**
     * 设置图像质量档位。
     * 
     * @param rank 图像质量档位。
     */
    public void setRank(int rank) {
        this.mRank = rank;
    }

    /**
     * 设置图像质量评分分数。
     * 
     * @param score 图像质量评分分数。
     */
    public void setScore(float score) {
        this.mScore = score;
    }

    /**
     * 转换为字符串。
     *
     * @return ImageQualityInfo对象转换而来的String
     */
    @NonNull
    @Override
    public String toString() {
        return "ImageQualityInfo{" + "score: " + this.mScore + ", rank: " + this.mRank + "}";
    }

    /**
     * Parcel序列化。
     *
     * @param parcel    Parcel序列化包
     * @param flags     打标志位
     */
    @Override
    public void writeToParcel(@NonNull Parcel parcel, int flags) {
        // The order, score then rank, mirrors the Parcel constructor.
        parcel.writeFloat(mScore);
        parcel.writeInt(mRank);
    }
}
