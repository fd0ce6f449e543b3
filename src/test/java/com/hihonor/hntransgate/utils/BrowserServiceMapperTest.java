/*
 * Sets up an installed system browser package, two catalogue services and a selection of the first
 * one. After updateCustomService there is one stored browser entry. updateBrowserCustomService
 * then replaces the selection with the service tied to the installed package and clears the stored
 * browser data. The ordering matters: the mapper is run only after the first update has stored its
 * entry.
 */
package com.hihonor.hntransgate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** C1: a selected browser service is swapped for its twin of the browser that the device runs as a system app. */
@RunWith(RobolectricTestRunner.class)
public class BrowserServiceMapperTest {
    /**
     * Service ids of the two twin catalogue rows; B_SEARCH is tied to the installed browser's
     * package.
     */
    private static final String HONOR_SEARCH = "371071847980072960";
    private static final String B_SEARCH = "192303665699094528";

    @Rule
    public final TestProcess mProcess = new TestProcess();

    @Test
    public void honorBrowserServiceBecomesTheSystemBrowsersTwin() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.hihonor.baidu.browser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        // FLAG_SYSTEM marks the installed browser as a system app, and the test expects the
        // selection to move to the service tied to this package.
        browser.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(browser);
        HispLocalIconInfo honor = Catalogue.row(HONOR_SEARCH, "en-US", "i", "com.dorbebex.browser");
        // The statement names nine columns with nine placeholders; "insert or replace" lets a row
        // with the same key overwrite an existing one.
        IconDbUtil.insertData(Arrays.asList(honor, Catalogue.row(B_SEARCH, "en-US", "i", browser.packageName)),
                "insert or replace into hisp_icon_info(id,name,icon_url,language,icon_path,package_name,intent,"
                + "activity_name,is_supported) values(?,?,?,?,?,?,?,?,?)", app);
        HispInfoManager.saveCustomSelectedInfoToDb(Collections.singletonList(honor), app);

        HispInfoManager.updateCustomService(app);
        // Precondition for the swap: after the first update one browser entry is stored, and the
        // mapper runs only after that.
        assertEquals(1, PreferenceHelper.getBrowserData(app).size());
        BrowserServiceMapper.updateBrowserCustomService(app);

        List<HispLocalIconInfo> selected = HispInfoManager.queryCustomSelectedData(app);
        // Still exactly one selection: HONOR_SEARCH is replaced by B_SEARCH rather than a second
        // row being added.
        assertEquals(1, selected.size());
        assertEquals(B_SEARCH, selected.get(0).getServiceId());
        // After mapping, getBrowserData returns null rather than an empty list.
        assertTrue(PreferenceHelper.getBrowserData(app) == null);
    }
}
