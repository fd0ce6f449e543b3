/*
 * Reports three records through EventReporter and waits for the shared executor. It then reads the
 * outgoing request and the server's answer back from Robolectric's captured log.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Log;

import com.hihonor.hos_sdk_java.ipc.model.bean.RecordInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import tasks.TaskExecutor;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    @Test
    public void reportEventsAsyncSendsOneBatch() throws Exception {
        Bundle nested = new Bundle();
        nested.putString("c", "x");
        Bundle first = new Bundle();
        first.putInt("a", 1);
        first.putBundle("b", nested);
        Bundle second = new Bundle();
        second.putString("eventTime", "42");

        EventReporter.instance.reportEventsAsync(Arrays.asList(
                new RecordInfo("drag", "1", first), new RecordInfo("none", "3", null),
                new RecordInfo("open", "2", second)));
        // An empty task submitted after the report and waited on for up to five seconds lets the
        // queued report run first, given that the executor runs tasks in order.
        TaskExecutor.executor.submit(() -> { }).get(5, TimeUnit.SECONDS);

        String sent = null;
        String answer = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("->execute->start request:")) {
                // Only one request may be logged, because all records go out in a single batch.
                assertEquals(null, sent);
                sent = item.msg;
            } else if (item.type == Log.DEBUG && item.msg.startsWith("startRecordEvent doCall")) {
                answer = item.msg;
            }
        }
        // The JSON array is cut from the first '[' to the last ']' of the log line.
        JSONArray events = new JSONArray(sent.substring(sent.indexOf('['), sent.lastIndexOf(']') + 1));
        // Two of the three records arrive: the record with a null bundle is dropped.
        assertEquals(2, events.length());
        JSONObject one = new JSONObject(events.getJSONObject(0).getString("mBundle"));
        assertEquals("drag", events.getJSONObject(0).getString("mEventType"));
        assertEquals(1, one.getInt("a"));
        assertEquals("x", new JSONObject(one.getString("b")).getString("c"));
        // The first bundle had no eventTime, so the reporter added one; the second keeps its own
        // "42".
        assertTrue(one.getLong("eventTime") > 0);
        assertEquals("42", new JSONObject(events.getJSONObject(1).getString("mBundle")).getString("eventTime"));
        assertTrue(answer.endsWith("Success, resultCmdCode = 200"));
    }
}
