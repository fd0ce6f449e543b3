/*
 * Parcelable description of a view: its name and type, string references to its parent, id and
 * relatives, nesting and flag ints, and target, path and directory strings. Instances cross Binder
 * through CREATOR and writeToParcel, which use the same field order. equals compares a subset of
 * the fields, hashCode hashes a smaller subset of those, and toString prints only the fields that
 * are set.
 */
package android.hncontentrecognizer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class ViewInfo implements Parcelable{
    /**
     * The "" defaults apply only to field initializers. The Parcel constructor overwrites every
     * field, and readString gives null where null was written, so equals uses Objects.equals and
     * toString checks for null to handle that.
     */
    String mViewName = "";
    String mType = "";
    String mParent = "";
    String mId = "";
    String mBrother = "";
    String mNephews = "";
    String mUncle = "";
    String mCousin = "";
    String mPath = "";
    String mField = "";
    String mTarget = "";
    String mTargetField = "";
    String mExtraPathSuffix = "";
    String mDirectory = "";
    String mSubType = "";
    int mNest = 0;
    int mFlag = 0;

    public static final Creator<ViewInfo> CREATOR = new Creator<ViewInfo>() {
        @Override
        public ViewInfo createFromParcel(Parcel parcel) {
            return new ViewInfo(parcel);
        }

        @Override
        public ViewInfo[] newArray(int size) {
            return new ViewInfo[size];
        }
    };

    /**
     * The order here differs from the declaration order (cousin before uncle and nephews, nest
     * between the strings) but matches writeToParcel exactly, so both must change together.
     */
    protected ViewInfo(Parcel parcel) {
        mViewName = parcel.readString();
        mType = parcel.readString();
        mParent = parcel.readString();
        mId = parcel.readString();
        mBrother = parcel.readString();
        mCousin = parcel.readString();
        mUncle = parcel.readString();
        mNephews = parcel.readString();
        mNest = parcel.readInt();
        mTarget = parcel.readString();
        mTargetField = parcel.readString();
        mPath = parcel.readString();
        mField = parcel.readString();
        mFlag = parcel.readInt();
        mExtraPathSuffix = parcel.readString();
        mDirectory = parcel.readString();
        mSubType = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == (object)) {
            return true;
        }
        if ((object) == null || getClass() != (object).getClass()) {
            return false;
        }

        if (!(object instanceof ViewInfo)) {
            return false;
        }
        ViewInfo viewInfo = (ViewInfo) object;
        // Twelve fields are compared; mTargetField, mPath, mField, mDirectory and mSubType are
        // ignored, so two instances that differ only in path compare equal. The int fields are
        // boxed and compared by value.
        return Objects.equals(mViewName, viewInfo.mViewName)
                && Objects.equals(mType, viewInfo.mType)
                && Objects.equals(mParent, viewInfo.mParent)
                && Objects.equals(mId, viewInfo.mId)
                && Objects.equals(mBrother, viewInfo.mBrother)
                && Objects.equals(mNephews, viewInfo.mNephews)
                && Objects.equals(mUncle, viewInfo.mUncle)
                && Objects.equals(mCousin, viewInfo.mCousin)
                && Objects.equals(mNest, viewInfo.mNest)
                && Objects.equals(mTarget, viewInfo.mTarget)
                && Objects.equals(mFlag, viewInfo.mFlag)
                && Objects.equals(mExtraPathSuffix, viewInfo.mExtraPathSuffix);
    }

    public String getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        // All ten hashed fields are also compared in equals, so equal objects get equal hashes.
        // Instances that differ only in mFlag or mExtraPathSuffix collide.
        return Objects.hash(mViewName, mType, mParent, mId,
                mBrother, mNephews, mUncle, mCousin, mNest, mTarget);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ViewInfo {");
        // Empty and null values are omitted. For example, viewName "a" with flag 0 prints
        // "ViewInfo { viewName: a }". mNest, mTarget, mTargetField, mPath, mField and mSubType are
        // never printed.
        if (mViewName != null && !mViewName.isEmpty()) {
            builder.append(" viewName: ").append(mViewName);
        }
        if (mType != null && !mType.isEmpty()) {
            builder.append(" type: ").append(mType);
        }
        if (mParent != null && !mParent.isEmpty()) {
            builder.append(" parent: ").append(mParent);
        }
        if (mId != null && !mId.isEmpty()) {
            builder.append(" id: ").append(mId);
        }
        if (mBrother != null && !mBrother.isEmpty()) {
            builder.append(" brother: ").append(mBrother);
        }
        if (mNephews != null && !mNephews.isEmpty()) {
            builder.append(" nephews: ").append(mNephews);
        }
        if (mUncle != null && !mUncle.isEmpty()) {
            builder.append(" uncle: ").append(mUncle);
        }
        if (mCousin != null && !mCousin.isEmpty()) {
            builder.append(" cousin: ").append(mCousin);
        }
        // Only a nonzero flag is shown, so a flag of 0 and an unset flag look the same.
        if (mFlag != 0) {
            builder.append(" flag: ").append(mFlag);
        }
        // TextUtils.isEmpty treats null and "" alike, matching the explicit checks above.
        if (!TextUtils.isEmpty(mExtraPathSuffix)) {
            builder.append(" extraPathSuffix: ").append(mExtraPathSuffix);
        }
        if (!TextUtils.isEmpty(mDirectory)) {
            builder.append(" directory: ").append(mDirectory);
        }
        builder.append(" }");
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Fifteen strings and two ints are written in this exact order, which the Parcel
        // constructor reads back positionally.
        parcel.writeString(mViewName);
        parcel.writeString(mType);
        parcel.writeString(mParent);
        parcel.writeString(mId);
        parcel.writeString(mBrother);
        parcel.writeString(mCousin);
        parcel.writeString(mUncle);
        parcel.writeString(mNephews);
        parcel.writeInt(mNest);
        parcel.writeString(mTarget);
        parcel.writeString(mTargetField);
        parcel.writeString(mPath);
        parcel.writeString(mField);
        parcel.writeInt(mFlag);
        parcel.writeString(mExtraPathSuffix);
        parcel.writeString(mDirectory);
        parcel.writeString(mSubType);
    }
}
