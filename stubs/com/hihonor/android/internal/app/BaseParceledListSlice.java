/*
 * Stand-in for the Honor OS framework's BaseParceledListSlice: the parent of ParceledListSlice. It writes the item
 * count, the first item's creator and then every item, and reads them back the same way (all items inline).
 */
package com.hihonor.android.internal.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseParceledListSlice<T> implements Parcelable {
    private final List<T> mList;

    @SuppressWarnings("unchecked")
    BaseParceledListSlice(Parcel p, ClassLoader loader) {
        int count = p.readInt();
        mList = new ArrayList<>(Math.max(count, 0));
        if (count <= 0) {
            return;
        }
        Parcelable.Creator<?> creator = readParcelableCreator(p, loader);
        for (int i = 0; i < count; i++) {
            Object item = (creator instanceof Parcelable.ClassLoaderCreator)
                    ? ((Parcelable.ClassLoaderCreator<?>) creator).createFromParcel(p, loader)
                    : creator.createFromParcel(p);
            mList.add((T) item);
        }
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mList.size());
        if (mList.isEmpty()) {
            return;
        }
        writeParcelableCreator((Parcelable) mList.get(0), dest);
        for (T item : mList) {
            writeElement((Parcelable) item, dest, flags);
        }
    }

    protected abstract Parcelable.Creator readParcelableCreator(Parcel from, ClassLoader loader);

    protected abstract void writeElement(Parcelable p, Parcel dest, int flags);

    protected abstract void writeParcelableCreator(Parcelable p, Parcel dest);
}
