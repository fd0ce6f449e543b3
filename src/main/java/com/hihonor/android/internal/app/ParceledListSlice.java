/*
 * Parcelable list slice that fills the creator and element hooks of BaseParceledListSlice.
 * Creators are read and written with the Parcel's own creator methods, and each element writes
 * itself with writeToParcel.
 */
package com.hihonor.android.internal.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ParceledListSlice<T extends Parcelable> extends BaseParceledListSlice<T> {
    /**
     * The one-argument createFromParcel passes a null class loader to the constructor.
     */
    public static final Parcelable.ClassLoaderCreator CREATOR = new Parcelable.ClassLoaderCreator() {
        @Override
        public ParceledListSlice createFromParcel(Parcel in) {
            return new ParceledListSlice(in, null);
        }

        @Override
        public ParceledListSlice createFromParcel(Parcel in, ClassLoader loader) {
            return new ParceledListSlice(in, loader);
        }

        @Override
        public ParceledListSlice[] newArray(int size) {
            return new ParceledListSlice[size];
        }
    };

    /**
     * Private, so instances are built from a Parcel only through CREATOR.
     */
    private ParceledListSlice(Parcel p, ClassLoader loader) {
        super(p, loader);
    }

    @Override
    protected Parcelable.Creator readParcelableCreator(Parcel from, ClassLoader loader) {
        return from.readParcelableCreator(loader);
    }

    @Override
    protected void writeElement(Parcelable p, Parcel dest, int flags) {
        p.writeToParcel(dest, flags);
    }

    @Override
    protected void writeParcelableCreator(Parcelable p, Parcel dest) {
        dest.writeParcelableCreator(p);
    }

    @Override
    public int describeContents() {
        // ORs the flags of every element, so the slice reports a flag when any element does; an
        // empty list gives 0.
        int contents = 0;
        List<T> list = getList();
        for (int i = 0; i < list.size(); i++) {
            contents |= ((Parcelable) list.get(i)).describeContents();
        }
        return contents;
    }
}
