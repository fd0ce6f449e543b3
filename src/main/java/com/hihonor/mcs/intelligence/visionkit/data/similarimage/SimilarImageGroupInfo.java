/*
 * Describes one image group from clustering (its id, whether it is new or updates an older group,
 * image count, center feature vector and member image ids) and carries it across processes as a
 * Parcelable. writeToParcel flattens the two lists into a float array and a String array. The
 * private Parcel constructor, reached through CREATOR, reads the same five values back in the same
 * order.
 */
package com.hihonor.mcs.intelligence.visionkit.data.similarimage;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 图片聚类返回信息类
 *
 */
public class SimilarImageGroupInfo implements Parcelable {
    /** 新增聚类 */
    public static final int TYPE_NEW_GROUP = 1;

    /** 在旧聚类上更新 */
    public static final int TYPE_OLD_GROUP = 2;

    /**
     * 分段类型。
     *
     * <ul>
     *   <li>如果状态值为 {@link SimilarImageGroupInfo#TYPE_NEW_GROUP}，表示全新聚类
     *   <li>如果状态值为 {@link SimilarImageGroupInfo#TYPE_OLD_GROUP}，表示在旧聚类上更新
     * </ul>
     */
    private int groupType;

    /** 分段Id */
    private int groupId;

    /** 分段里包含图片数量 */
    private int imageNum;

    /** 分段中心特征 */
    private ArrayList<Float> centerFeature;

    /** 分段中图片Id */
    private ArrayList<String> imageIds;

    /**
     * Both lists stay null until set, and writeToParcel reads their sizes, so set them before
     * writing to a Parcel.
     */
    public SimilarImageGroupInfo() {}

    private SimilarImageGroupInfo(Parcel parcel) {
        // The read order groupId, groupType, imageNum, features, ids must match writeToParcel
        // exactly; swapping two readInt calls would exchange the id and the type without any
        // error.
        this.groupId = parcel.readInt();
        this.groupType = parcel.readInt();
        this.imageNum = parcel.readInt();
        // 与 writeToParcel 对应：特征和图片Id以数组形式写入
        float[] features = parcel.createFloatArray();
        this.centerFeature = new ArrayList<>();
        // A null array yields an empty list, so an instance built from a Parcel never has a null
        // centerFeature.
        if (features != null) {
            for (float feature : features) {
                this.centerFeature.add(feature);
            }
        }
        String[] ids = parcel.createStringArray();
        // Copied into a new ArrayList because Arrays.asList returns a fixed-size view that rejects
        // later add calls.
        this.imageIds = ids == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ids));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SimilarImageGroupInfo> CREATOR =
            new Parcelable.Creator<SimilarImageGroupInfo>() {
                @Override
                public SimilarImageGroupInfo createFromParcel(Parcel parcel) {
                    return new SimilarImageGroupInfo(parcel);
                }

                @Override
                public SimilarImageGroupInfo[] newArray(int size) {
                    return new SimilarImageGroupInfo[size];
                }
            };

    public ArrayList<Float> getCenterFeature() {
        return centerFeature;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public ArrayList<String> getImageIds() {
        return imageIds;
    }

    public int getImageNum() {
        return imageNum;
    }

    public void setCenterFeature(ArrayList<Float> centerFeature) {
        this.centerFeature = centerFeature;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public void setImageIds(ArrayList<String> imageIds) {
        this.imageIds = imageIds;
    }

    public void setImageNum(int imageNum) {
        this.imageNum = imageNum;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(groupId);
        dest.writeInt(groupType);
        dest.writeInt(imageNum);
        // Parcel has no writer for a List of Float, so each value is unboxed into a primitive
        // array; for example [0.5, 1.2] becomes a float[2].
        float[] data = new float[centerFeature.size()];
        for (int i = 0; i < centerFeature.size(); i++) {
            data[i] = centerFeature.get(i);
        }
        dest.writeFloatArray(data);
        // Converted to String[] so the reader can use createStringArray; three ids give a
        // three-element array.
        String[] imgIds = new String[imageIds.size()];
        for (int i = 0; i < imageIds.size(); i++) {
            imgIds[i] = imageIds.get(i);
        }
        dest.writeStringArray(imgIds);
    }
}
