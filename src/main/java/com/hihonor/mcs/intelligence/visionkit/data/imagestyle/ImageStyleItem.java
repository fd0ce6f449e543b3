/*
 * Parcelable record for one image style, made of three strings: name, style id and icon URL. Its
 * Parcel form is the three strings in that order, read back by the protected constructor through
 * CREATOR. ImageStyleCategory parcels a typed list of these.
 */
package com.hihonor.mcs.intelligence.visionkit.data.imagestyle;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * 图像风格信息。
 */
@Keep
public class ImageStyleItem implements Parcelable {
    private String name;

    private String styleId;

    private String iconUrl;

    protected ImageStyleItem(Parcel in) {
        // The read order, name then styleId then iconUrl, must match writeToParcel exactly.
        name = in.readString();
        styleId = in.readString();
        iconUrl = in.readString();
    }

    public ImageStyleItem(String iconUrl) {
        // Only iconUrl is set; name and styleId stay null and are parcelled as null strings.
        this.iconUrl = iconUrl;
    }

    public ImageStyleItem(String name, String styleId, String iconUrl) {
        this.name = name;
        this.styleId = styleId;
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getStyleId() {
        return styleId;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStyleId(String styleId) {
        this.styleId = styleId;
    }

    public static final Parcelable.Creator<ImageStyleItem> CREATOR = new Parcelable.Creator<ImageStyleItem>() {
        @Override
        public ImageStyleItem createFromParcel(Parcel in) {
            return new ImageStyleItem(in);
        }

        @Override
        public ImageStyleItem[] newArray(int size) {
            return new ImageStyleItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor, because the fields are positional
        // and carry no keys.
        dest.writeString(name);
        dest.writeString(styleId);
        dest.writeString(iconUrl);
    }
}
