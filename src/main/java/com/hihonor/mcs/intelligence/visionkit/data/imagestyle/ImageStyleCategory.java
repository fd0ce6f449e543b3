/*
 * Parcelable holder for a style category: a name and a list of ImageStyleItem entries. It is
 * written to a Parcel as the name string followed by a typed list and read back in the same order
 * through CREATOR. ImageStyleCollection carries lists of these inside a Bundle.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagestyle;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.List;

/**
 * 图像风格类别。
 */
@Keep
public class ImageStyleCategory implements Parcelable {
    private String name;

    private List<ImageStyleItem> items;

    public ImageStyleCategory() {
    }

    protected ImageStyleCategory(Parcel in) {
        name = in.readString();
        // The items are rebuilt with ImageStyleItem.CREATOR, and a list written as null comes back
        // as null.
        items = in.createTypedArrayList(ImageStyleItem.CREATOR);
    }

    public ImageStyleCategory(String name, List<ImageStyleItem> items) {
        this.name = name;
        // The list is stored by reference, so later changes to the caller's list show up here.
        this.items = items;
    }

    public List<ImageStyleItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public void setItems(List<ImageStyleItem> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }

    public static final Parcelable.Creator<ImageStyleCategory> CREATOR = new Parcelable.Creator<ImageStyleCategory>() {
        @Override
        public ImageStyleCategory createFromParcel(Parcel in) {
            return new ImageStyleCategory(in);
        }

        @Override
        public ImageStyleCategory[] newArray(int size) {
            return new ImageStyleCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(name);
        // This must stay paired with the reads in the Parcel constructor: the name first, then the
        // item list.
        dest.writeTypedList(items);
    }
}
