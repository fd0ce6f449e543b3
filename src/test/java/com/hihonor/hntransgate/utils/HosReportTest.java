/*
 * Checks that HosReport.reportEvent turns each map key of its data argument into one record on the
 * HosGlobal singleton, with the event type taken from its second argument. The map's keys choose
 * the record's shape. A map with relativeId becomes an app_local record that carries its
 * intention. A map with serviceTitle becomes a dockbar_local record whose serviceUid is that
 * title. In both, position becomes mediaForm, and every record names the calling package as
 * mediaEntry.
 */
package com.hihonor.hntransgate.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.hihonor.hos_sdk_java.global.HosGlobal;
import com.hihonor.hos_sdk_java.ipc.model.bean.RecordInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** C14: one HOS record per shown or used service. */
@RunWith(RobolectricTestRunner.class)
public class HosReportTest {
    @Test
    public void eachServiceBecomesOneRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<RecordInfo> records = HosGlobal.getInstance().getRecords();
        // HosGlobal's record list is shared by the whole process, so it is cleared first;
        // otherwise the count of two below would include records from earlier work.
        records.clear();
        Map<String, String> appClip = new HashMap<>();
        appClip.put("relativeId", "s1");
        appClip.put("intention", "i1");
        appClip.put("resourceSrc", "com.example");
        appClip.put("position", "0");
        Map<String, String> titled = new HashMap<>();
        titled.put("serviceTitle", "Share");
        titled.put("position", "1");
        // HashMap iteration order is not fixed, so the loop below tells the two records apart by
        // relativeId rather than by their index.
        Map<Map<String, String>, Boolean> data = new HashMap<>();
        data.put(appClip, true);
        data.put(titled, false);

        // The third argument is null, and both services must still produce records.
        HosReport.reportEvent(app, "0", null, data);

        assertEquals(2, records.size());
        for (RecordInfo record : records) {
            assertEquals("0", record.getEventType());
            Bundle extra = record.getBundle().getBundle("extra");
            // Each record's bundle holds resourceStr, a JSON string whose baseInfo object carries
            // the source type and ids, while its nested extra bundle carries the media fields.
            JSONObject base = new JSONObject(record.getBundle().getString("resourceStr")).getJSONObject("baseInfo");
            if ("s1".equals(base.getString("relativeId"))) {
                assertEquals("app_local", base.getString("sourceType"));
                assertEquals("0", extra.getString("mediaForm"));
                assertEquals("i1", extra.getString("intention"));
            } else {
                assertEquals("dockbar_local", base.getString("sourceType"));
                assertEquals("Share", base.getString("serviceUid"));
                assertEquals("1", extra.getString("mediaForm"));
            }
            assertEquals(app.getPackageName(), extra.getString("mediaEntry"));
        }
    }
}
