/*
 * Parcelable holder for one activity's recognizer configuration: its name, a Bundle of extras, two
 * flags, and white and black lists of ViewInfo. The only constructor reads from a Parcel, so
 * instances come from CREATOR, and writeToParcel writes the same fields in the same order.
 */
package android.hncontentrecognizer;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PackageAllConfigs implements Parcelable{
    public static final Creator<PackageAllConfigs> CREATOR = new Creator<PackageAllConfigs>() {
        public PackageAllConfigs createFromParcel(Parcel parcel) {
            return new PackageAllConfigs(parcel);
        }

        public PackageAllConfigs[] newArray(int size) {
            return new PackageAllConfigs[size];
        }
    };
    private String mActivityName;
    private Bundle mBundle;
    private boolean mIsPackageConfigured;
    private boolean mIsAllowAll;
    private List mWhiteList;
    private List mBlackList;

    /**
     * The read order must mirror writeToParcel field for field; reordering either side would shift
     * every later value into the wrong field.
     */
    protected PackageAllConfigs(Parcel parcel) {
        this.mActivityName = parcel.readString();
        this.mBundle = parcel.readBundle();
        this.mIsPackageConfigured = parcel.readBoolean();
        this.mIsAllowAll = parcel.readBoolean();
        // Each element is rebuilt through ViewInfo.CREATOR, and a list written as null comes back
        // as null rather than as an empty list.
        this.mWhiteList = parcel.createTypedArrayList(ViewInfo.CREATOR);
        this.mBlackList = parcel.createTypedArrayList(ViewInfo.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    public String toString() {
        return "PackageAllConfigs{mActivityName='" + this.mActivityName + '\'' + ", mBundle=" + this.mBundle + ", mWhiteList=" + this.mWhiteList + ", mBlackList=" + this.mBlackList + ", mIsPackageConfigured=" + this.mIsPackageConfigured + ", mIsAllowAll=" + this.mIsAllowAll + '}';
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mActivityName);
        parcel.writeBundle(this.mBundle);
        parcel.writeBoolean(this.mIsPackageConfigured);
        parcel.writeBoolean(this.mIsAllowAll);
        // writeTypedList calls writeToParcel on each ViewInfo, so the whitelist layout depends on
        // ViewInfo's own field order.
        parcel.writeTypedList(this.mWhiteList);
        parcel.writeTypedList(this.mBlackList);
    }
}
