/*
 * Checks that ParceledListSlice reads a list written in the sender's layout, and that its own
 * writeToParcel output reads back to the same list. The first parcel is written by hand: the item
 * count, the creator of the first item's class, then each item's fields with no class header of
 * its own. The second round trip uses the slice's writer and the CREATOR overload that takes a
 * class loader.
 */
package com.hihonor.android.internal.app;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParceledListSliceTest {
    @Test
    @SuppressWarnings("unchecked")
    public void sliceSurvivesParcelRoundTrip() {
        List<Point> items = Arrays.asList(new Point(1, 2), new Point(3, 4), new Point(5, 6));
        // The sender side: count, the items' creator, then the items.
        Parcel p = Parcel.obtain();
        p.writeInt(items.size());
        p.writeParcelableCreator(items.get(0));
        for (Point item : items) {
            item.writeToParcel(p, 0);
        }
        // Writing leaves the position at the end of the data, so the parcel is rewound before the
        // CREATOR reads it.
        p.setDataPosition(0);
        ParceledListSlice<Point> slice = (ParceledListSlice<Point>) ParceledListSlice.CREATOR.createFromParcel(p);
        assertEquals(items, slice.getList());

        Parcel out = Parcel.obtain();
        // describeContents is passed as the flags argument, as a caller writing any Parcelable
        // does.
        slice.writeToParcel(out, slice.describeContents());
        out.setDataPosition(0);
        ParceledListSlice<Point> back = (ParceledListSlice<Point>) ParceledListSlice.CREATOR
                .createFromParcel(out, Point.class.getClassLoader());
        assertEquals(items, back.getList());
        // Both parcels go back to the pool only after every read from them is finished.
        p.recycle();
        out.recycle();
    }
}
