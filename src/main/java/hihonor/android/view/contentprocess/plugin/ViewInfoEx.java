/*
 * Holds a mutable set of string and int attributes that describe a view. An instance is built
 * either through constructors and setters, or copied out of a ViewInfo by writing it to a Parcel
 * and reading the values back in a fixed sequence. The protected Parcel constructor and
 * fromViewInfo read the same seventeen values in the same order, so any change to that sequence
 * must be made in both places. equals compares twelve fields and hashCode ten of those, so equal
 * objects always hash alike, while the path, field, target-field, directory and sub-type values
 * play no part in identity.
 */
package hihonor.android.view.contentprocess.plugin;

import android.hncontentrecognizer.ViewInfo;
import android.os.Parcel;

import java.util.Objects;

public class ViewInfoEx {
    private static final String DEFAULT_VALUE = "";
    /**
     * Every string field starts as an empty string and each int field at 0, so the shorter
     * constructors report "" rather than null for values they do not set. Setters and the parcel
     * paths can still store null.
     */
    String mBrother = "";
    String mCousin = "";
    String mDirectory = "";
    String mExtraPathSuffix = "";
    String mField = "";
    int mFlag = 0;
    String mId = "";
    String mNephews = "";
    int mNest = 0;
    String mParent = "";
    String mPath = "";
    String mSubType = "";
    String mTarget = "";
    String mTargetField = "";
    String mType = "";
    String mUncle = "";
    String mViewName = "";

    /**
     * Reads the same sequence as fromViewInfo. Parcel.readString returns null for a null that was
     * written, so fields filled here can hold null despite their empty-string defaults.
     */
    protected ViewInfoEx(Parcel parcel) {
        this.mViewName = parcel.readString();
        this.mType = parcel.readString();
        this.mParent = parcel.readString();
        this.mId = parcel.readString();
        this.mBrother = parcel.readString();
        this.mCousin = parcel.readString();
        this.mUncle = parcel.readString();
        this.mNephews = parcel.readString();
        this.mNest = parcel.readInt();
        this.mTarget = parcel.readString();
        this.mTargetField = parcel.readString();
        this.mPath = parcel.readString();
        this.mField = parcel.readString();
        this.mFlag = parcel.readInt();
        this.mExtraPathSuffix = parcel.readString();
        this.mDirectory = parcel.readString();
        this.mSubType = parcel.readString();
    }

    /**
     * Sets only the view name, type and the six relative-position values plus mNest. mTarget,
     * mTargetField, mPath, mField, mFlag, mExtraPathSuffix, mDirectory and mSubType keep "" or 0.
     */
    public ViewInfoEx(String viewName, String type, String parent, String id, String brother, String cousin, String uncle, String nephews, int nest) {
        this.mViewName = viewName;
        this.mType = type;
        this.mParent = parent;
        this.mId = id;
        this.mBrother = brother;
        this.mCousin = cousin;
        this.mUncle = uncle;
        this.mNephews = nephews;
        this.mNest = nest;
    }

    /**
     * Only the view name is set here; every other field keeps "" or 0 until a setter changes it.
     */
    public ViewInfoEx(String viewName) {
        this.mViewName = viewName;
    }

    public static ViewInfoEx fromViewInfo(ViewInfo viewInfo) {
        // A null input gives a null result rather than an empty instance, so callers must check
        // the return value.
        if (viewInfo == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            viewInfo.writeToParcel(parcel, 0);
            // Writing leaves the data position at the end of the parcel, so it is reset to 0
            // before reading; without the reset every read would start past the written data.
            parcel.setDataPosition(0);
            // A Parcel carries no field names, so these reads must match the order in which the
            // values were written. A shifted read would put values into the wrong fields or read a
            // string where an int was written.
            ViewInfoEx viewInfoEx = new ViewInfoEx(parcel.readString());
            viewInfoEx.setType(parcel.readString());
            viewInfoEx.setParent(parcel.readString());
            viewInfoEx.setId(parcel.readString());
            viewInfoEx.setBrother(parcel.readString());
            viewInfoEx.setCousin(parcel.readString());
            viewInfoEx.setUncle(parcel.readString());
            viewInfoEx.setNephews(parcel.readString());
            viewInfoEx.setNest(parcel.readInt());
            viewInfoEx.setTarget(parcel.readString());
            viewInfoEx.setTargetField(parcel.readString());
            viewInfoEx.setPath(parcel.readString());
            viewInfoEx.setField(parcel.readString());
            viewInfoEx.setFlag(parcel.readInt());
            viewInfoEx.setExtraPathSuffix(parcel.readString());
            viewInfoEx.setDirectory(parcel.readString());
            viewInfoEx.setSubType(parcel.readString());
            return viewInfoEx;
        } finally {
            // Recycling in finally returns the Parcel to its pool even when writing or reading
            // throws.
            parcel.recycle();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        if (!(obj instanceof ViewInfoEx)) {
            return false;
        }
        ViewInfoEx viewInfoEx = (ViewInfoEx) obj;
        // The ternary yields true only when every compared pair matches. The first mismatch makes
        // its negated Objects.equals true, which short-circuits the chain and returns false. For
        // example, two objects that differ only in mPath compare equal.
        return !Objects.equals(this.mViewName, viewInfoEx.mViewName) || !Objects.equals(this.mType, viewInfoEx.mType) || !Objects.equals(this.mParent, viewInfoEx.mParent) || !Objects.equals(this.mId, viewInfoEx.mId) || !Objects.equals(this.mBrother, viewInfoEx.mBrother) || !Objects.equals(this.mNephews, viewInfoEx.mNephews) || !Objects.equals(this.mUncle, viewInfoEx.mUncle) || !Objects.equals(this.mCousin, viewInfoEx.mCousin) || !Objects.equals(Integer.valueOf(this.mNest), Integer.valueOf(viewInfoEx.mNest)) || !Objects.equals(this.mTarget, viewInfoEx.mTarget) || !Objects.equals(Integer.valueOf(this.mFlag), Integer.valueOf(viewInfoEx.mFlag)) || !Objects.equals(this.mExtraPathSuffix, viewInfoEx.mExtraPathSuffix) ? false : true;
    }

    /**
     * getBrother
     */
    public String getBrother() {
        return this.mBrother;
    }

    /**
     * getCousin
     */
    public String getCousin() {
        return this.mCousin;
    }

    /**
     * getDirectory
     */
    public String getDirectory() {
        return this.mDirectory;
    }

    public String getExtraPathSuffix() {
        return this.mExtraPathSuffix;
    }

    /**
     * getField
     */
    public String getField() {
        return this.mField;
    }

    /**
     * getFlag
     */
    public int getFlag() {
        return this.mFlag;
    }

    /**
     * getId
     */
    public String getId() {
        return this.mId;
    }

    /**
     * getNephews
     */
    public String getNephews() {
        return this.mNephews;
    }

    /**
     * getNest
     */
    public int getNest() {
        return this.mNest;
    }

    /**
     * getParent
     */
    public String getParent() {
        return this.mParent;
    }

    /**
     * getPath
     */
    public String getPath() {
        return this.mPath;
    }

    /**
     * getSubType
     */
    public String getSubType() {
        return this.mSubType;
    }

    /**
     * getTarget
     */
    public String getTarget() {
        return this.mTarget;
    }

    /**
     * getTargetField
     */
    public String getTargetField() {
        return this.mTargetField;
    }

    /**
     * getType
     */
    public String getType() {
        return this.mType;
    }

    /**
     * getUncle
     */
    public String getUncle() {
        return this.mUncle;
    }

    /**
     * getViewName
     */
    public String getViewName() {
        return this.mViewName;
    }

    @Override
    public int hashCode() {
        // Hashes ten of the twelve fields that equals checks, leaving out mFlag and
        // mExtraPathSuffix. Objects that differ only in those two fields get the same hash yet
        // stay unequal, which the equals/hashCode contract allows.
        return Objects.hash(this.mViewName, this.mType, this.mParent, this.mId, this.mBrother, this.mNephews, this.mUncle, this.mCousin, Integer.valueOf(this.mNest), this.mTarget);
    }

    /**
     * setBrother
     *
     * @param brother brother
     */
    public void setBrother(String brother) {
        this.mBrother = brother;
    }

    /**
     * setCousin
     *
     * @param cousin cousin
     */
    public void setCousin(String cousin) {
        this.mCousin = cousin;
    }

    /**
     * setDirectory
     *
     * @param directory directory
     */
    public void setDirectory(String directory) {
        this.mDirectory = directory;
    }

    /**
     * setExtraPathSuffix
     *
     * @param extraPathSuffix extraPathSuffix
     */
    public void setExtraPathSuffix(String extraPathSuffix) {
        this.mExtraPathSuffix = extraPathSuffix;
    }

    /**
     * setField
     *
     * @param field field
     */
    public void setField(String field) {
        this.mField = field;
    }

    /**
     * setFlag
     *
     * @param flag flag
     */
    public void setFlag(int flag) {
        this.mFlag = flag;
    }

    /**
     * setId
     *
     * @param id id
     */
    public void setId(String id) {
        this.mId = id;
    }

    /**
     * setNephews
     *
     * @param nephews nephews
     */
    public void setNephews(String nephews) {
        this.mNephews = nephews;
    }

    /**
     * setNest
     *
     * @param nest nest
     */
    public void setNest(int nest) {
        this.mNest = nest;
    }

    /**
     * setParent
     *
     * @param parent parent
     */
    public void setParent(String parent) {
        this.mParent = parent;
    }

    /**
     * setPath
     *
     * @param path path
     */
    public void setPath(String path) {
        this.mPath = path;
    }

    /**
     * setSubType
     *
     * @param subType subType
     */
    public void setSubType(String subType) {
        // mSubType is in neither equals nor hashCode, so changing it never alters equality or
        // hashing.
        this.mSubType = subType;
    }

    /**
     * setTarget
     *
     * @param target target
     */
    public void setTarget(String target) {
        this.mTarget = target;
    }

    /**
     * setTargetField
     *
     * @param targetField targetField
     */
    public void setTargetField(String targetField) {
        this.mTargetField = targetField;
    }

    /**
     * setType
     *
     * @param type type
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * setUncle
     *
     * @param uncle uncle
     */
    public void setUncle(String uncle) {
        this.mUncle = uncle;
    }

    /**
     * setViewName
     *
     * @param viewName viewName
     */
    public void setViewName(String viewName) {
        // mViewName feeds hashCode. If it changes while the object sits in a hash-based
        // collection, that collection can no longer find the object.
        this.mViewName = viewName;
    }
}
