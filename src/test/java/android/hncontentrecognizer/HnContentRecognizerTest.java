/*
 * Checks the content-recognizer Parcelables and the service proxy without a device. ViewInfo and
 * PackageAllConfigs are built by reading hand-written parcels, and each must write back exactly
 * what it read. The proxy returned by Stub.asInterface is pointed at a local Binder whose replies
 * the test scripts per transaction code.
 */
package android.hncontentrecognizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HnContentRecognizerTest {
    /**
     * Interface token that the proxy writes first; enforceInterface in the fake service rejects a
     * call that carries any other token.
     */
    private static final String DESCRIPTOR = "android.hncontentrecognizer.IHnContentRecognizerManagerService";

    /** A ViewInfo read from its 17 values in writeToParcel order. */
    private static ViewInfo viewInfo(String viewName, String path) {
        // The 17 values are 8 strings, an int 1, 4 strings, an int 2 and 3 strings. The order has
        // to match ViewInfo's parcel reading exactly, or every later field reads shifted.
        Parcel p = Parcel.obtain();
        for (String s : new String[] {viewName, "text", "FrameLayout", "title", "b", "c", "u", "n"}) {
            p.writeString(s);
        }
        p.writeInt(1);
        for (String s : new String[] {"target", "targetField", path, "field"}) {
            p.writeString(s);
        }
        p.writeInt(2);
        for (String s : new String[] {"suffix", "dir", "live_photo"}) {
            p.writeString(s);
        }
        // Rewinds to the start so the creator reads from the first string.
        p.setDataPosition(0);
        ViewInfo info = ViewInfo.CREATOR.createFromParcel(p);
        p.recycle();
        return info;
    }

    private static byte[] marshall(android.os.Parcelable parcelable) {
        Parcel p = Parcel.obtain();
        parcelable.writeToParcel(p, 0);
        byte[] bytes = p.marshall();
        p.recycle();
        return bytes;
    }

    @Test
    public void rulesSurviveParcelRoundTrip() {
        ViewInfo info = viewInfo("TextView", "/a");
        Parcel p = Parcel.obtain();
        info.writeToParcel(p, 0);
        p.setDataPosition(0);
        ViewInfo back = ViewInfo.CREATOR.createFromParcel(p);
        assertEquals(info, back);
        assertArrayEquals(marshall(info), marshall(back));
        // Equality ignores the path, the third string of the second group, but depends on the view
        // name.
        assertEquals(info, viewInfo("TextView", "/other"));
        assertFalse(info.equals(viewInfo("ImageView", "/a")));

        p = Parcel.obtain();
        p.writeString("com.x.MainActivity");
        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        p.writeBundle(bundle);
        p.writeBoolean(true);
        p.writeBoolean(false);
        // The first typed list is the one that comes back as mWhiteList, as the last assertion
        // checks; the second is left empty.
        p.writeTypedList(Arrays.asList(info));
        p.writeTypedList(new ArrayList<ViewInfo>());
        p.setDataPosition(0);
        PackageAllConfigs configs = PackageAllConfigs.CREATOR.createFromParcel(p);
        p = Parcel.obtain();
        configs.writeToParcel(p, 0);
        p.setDataPosition(0);
        PackageAllConfigs back2 = PackageAllConfigs.CREATOR.createFromParcel(p);
        // Compared through toString after a second round trip, so a field written in a different
        // order than it is read shows as a mismatch.
        assertEquals(configs.toString(), back2.toString());
        assertTrue(back2.toString().contains("mWhiteList=[" + info + "]"));
    }

    @Test
    public void proxyDecodesServiceReplies() throws Exception {
        List<List<String>> received = new ArrayList<>();
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Each reply starts with writeNoException, which the proxy reads before the
                // result.
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                // The codes pair with the proxy calls below, as the assertions prove: 15 is the
                // package list, 17 is enableSupportDrag with the sent list recorded, 18 is a null
                // list, 23 is false and 24 is the capability 1. Any other code is refused by
                // returning false.
                switch (code) {
                    case 15:
                        reply.writeStringList(Arrays.asList("com.a", "com.b"));
                        break;
                    case 17:
                        received.add(data.createStringArrayList());
                        reply.writeInt(1);
                        break;
                    case 18:
                        reply.writeStringList(null);
                        break;
                    case 23:
                        reply.writeInt(0);
                        break;
                    case 24:
                        reply.writeInt(1);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        };
        IHnContentRecognizerManagerService proxy = IHnContentRecognizerManagerService.Stub.asInterface(service);
        assertEquals(Arrays.asList("com.a", "com.b"), proxy.getDragPackageListFromXml());
        assertTrue(proxy.enableSupportDrag(Arrays.asList("com.c")));
        assertEquals(Arrays.asList(Arrays.asList("com.c")), received);
        assertEquals(null, proxy.getDragBlackListFromSetting());
        assertFalse(proxy.isSupportGifDrag());
        assertEquals(1, proxy.getDragCapabilities());
    }
}
