/*
 * Checks that HiViewReport.reportData writes one log entry under the HiViewEx tag, with a trailing
 * JSON object that names each value by the event's key list and a message that also carries the
 * app's package name. It also checks that nothing is written for an unknown event id or for a
 * value list longer than the event accepts. Entries are read back through Robolectric's ShadowLog.
 */
package com.hihonor.hntransgate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** C14: events to the device event log, their values named by the event's key list. */
@RunWith(RobolectricTestRunner.class)
public class HiViewReportTest {
    /**
     * Collects every entry logged under HiViewEx in this test. Both tests count on it being empty
     * when the test begins, so a single report gives a size of exactly 1.
     */
    private static List<ShadowLog.LogItem> reports() {
        return ShadowLog.getLogsForTag("HiViewEx");
    }

    @Test
    public void valuesAreReportedUnderTheEventsKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        HiViewReport.reportData(app, 991330046, Arrays.asList("com.example", 1));

        assertEquals(1, reports().size());
        String message = reports().get(0).msg;
        // The JSON object begins at the first brace. The text before that brace holds other
        // fields, among them the package name checked a few lines below.
        JSONObject json = new JSONObject(message.substring(message.indexOf('{')));
        assertEquals("com.example", json.getString("appPkgName"));
        assertEquals(1, json.getInt("switchStatus"));
        assertTrue(message.contains(app.getPackageName()));
    }

    @Test
    public void unknownEventOrTooManyValuesAreDropped() {
        Application app = RuntimeEnvironment.getApplication();

        HiViewReport.reportData(app, 991330047, Collections.singletonList(true));
        // This event id does not reject the call for being unknown, so any drop here comes from
        // the seven values being more than the event takes.
        HiViewReport.reportData(app, 991330030, Arrays.asList(1, 2, 3, 4, 5, 6, 7));

        assertTrue(reports().isEmpty());
    }
}
