/*
 * Checks that a cloud config update broadcast rewrites the catalogue's supported flags from the
 * pushed service list, under the ChinaBuild shadow. Three rows a, b and c are inserted and b is
 * selected, and the pushed list names a and c. Sending the broadcast and idling the main looper
 * lets the receiver run. Afterwards a and c are supported, b is not, and the selected table is
 * empty.
 */
package com.hihonor.hntransgate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.hntransgate.ChinaBuild;
import com.hihonor.hntransgate.TestProcess;
import com.hihonor.hntransgate.iconcache.Catalogue;
import com.hihonor.hntransgate.iconcache.HispInfoManager;
import com.hihonor.hntransgate.iconcache.db.HispLocalIconInfo;
import com.hihonor.hntransgate.iconcache.db.IconDbUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/** A14: the cloud config changed; the catalogue's "supported" flags follow its service list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
public class CFGReceiverTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    @Test
    public void supportListUpdatesTheCatalogue() {
        Application app = RuntimeEnvironment.getApplication();
        // Three rows that differ only in id, so any difference in flags afterwards comes from the
        // pushed list.
        IconDbUtil.insertData(Arrays.asList(Catalogue.row("a", "zh-CN", "i", "p"), Catalogue.row("b", "zh-CN", "i", "p"),
                Catalogue.row("c", "zh-CN", "i", "p")), "insert or replace into hisp_icon_info(id,name,icon_url,"
                + "language,icon_path,package_name,intent,activity_name,is_supported) values(?,?,?,?,?,?,?,?,?)", app);
        // Selecting b, which the list below leaves out, shows that the update also removes
        // selections of unsupported services.
        HispInfoManager.saveCustomSelectedInfoToDb(Collections.singletonList(Catalogue.row("b", "zh-CN", "i", "p")), app);
        // The pushed JSON holds one array under the same key as the file name; it lists a and c
        // only.
        HwCfgFilePolicy.push("/magicgate/", "support_service_id", "{\"support_service_id\":[\"a\",\"c\"]}");

        app.sendBroadcast(new Intent("hihonor.android.hnouc.intent.action.CFG_UPDATED"));
        // The broadcast is queued on the main looper, so without this idle the receiver would not
        // have run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // A TreeMap sorts by id, so the expected string does not depend on the order in which the
        // rows are read.
        Map<String, Boolean> supported = new TreeMap<>();
        for (HispLocalIconInfo row : Catalogue.rows(app, "hisp_icon_info")) {
            supported.put(row.getServiceId(), row.isSupported());
        }
        assertEquals("{a=true, b=false, c=true}", supported.toString());
        assertTrue(Catalogue.rows(app, "hisp_icon_info_selected").isEmpty());
    }
}
