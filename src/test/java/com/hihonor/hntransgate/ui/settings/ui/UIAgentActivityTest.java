/*
 * Checks that a deep link opening UIAgentActivity is turned into exactly one snapshot request to
 * the awareness client, after which the activity finishes. For awareness links, open first asserts
 * that the package manager resolves the VIEW intent to this activity. It then builds the activity
 * with that intent. The query parameters end up as a bundle and a JSON string of slots, and a link
 * with another scheme sends nothing.
 */
package com.hihonor.hntransgate.ui.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.hihonor.awareness.client.AwarenessClient;
import com.hihonor.awareness.client.serviceInterface.AwarenessRequest;
import com.hihonor.hntransgate.TestProcess;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UIAgentActivityTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    /**
     * Wraps the link in an ACTION_VIEW intent and runs the activity to resumed. Only awareness
     * links get the resolve check, because the https case is meant to reach the activity directly
     * and show that the activity itself ignores it.
     */
    private static UIAgentActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (link.startsWith("awareness:")) {
            // the host resolves the link to this activity
            assertEquals(UIAgentActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).activityInfo.name);
        }
        return Robolectric.buildActivity(UIAgentActivity.class, intent).setup().get();
    }

    @Test
    public void deepLinkSendsTheUiAgentSnapshotRequest() throws Exception {
        // The content value "a%0Ab" decodes to "a", a newline and "b". Further down the slot holds
        // "a b", so the newline reaches the request as a space.
        UIAgentActivity activity = open("awareness://com.hihonor.awareness/uiagent/fence?appPkg=com.x&serviceId=7"
                + "&content=a%0Ab&operateManusStyle=2&exeInEVD=true");

        assertTrue(activity.isFinishing());
        List<AwarenessRequest> requests = AwarenessClient.getInstance(RuntimeEnvironment.getApplication()).getRequests();
        // Exactly one request; a duplicate send from the activity would fail here.
        assertEquals(1, requests.size());
        AwarenessRequest request = requests.get(0);
        assertEquals("UiAgentSlotsSnapshot", request.getSnapshot().getType());
        Bundle args = request.getSnapshot().getArgs();
        assertEquals("MagicPortalExecuteUiAgent", args.getString("UIAgentIntent"));
        assertEquals("com.x", args.getString("entryApp"));
        JSONObject slots = new JSONObject(args.getString("additionSlots"));
        assertEquals("com.x", slots.getString("appPkg"));
        // appVerCode and showFlashLight are not in the link, so their values here come from the
        // activity's own defaults: "-1" and true.
        assertEquals("-1", slots.getString("appVerCode"));
        assertEquals("7", slots.getString("serviceId"));
        assertEquals("a b", slots.getString("content"));
        assertTrue(slots.getBoolean("showFlashLight"));
        // The numeric and boolean link parameters stay strings in the slots ("2" and "true"),
        // unlike showFlashLight, which is a JSON boolean.
        assertEquals("2", slots.getString("operateManusStyle"));
        assertEquals("true", slots.getString("exeInEVD"));
    }

    @Test
    public void otherSchemeSendsNothing() {
        // Same host, path and query as an awareness link, with only the scheme changed; the
        // activity still finishes but must not send a request.
        assertTrue(open("https://com.hihonor.awareness/uiagent/fence?appPkg=com.x").isFinishing());
        assertTrue(AwarenessClient.getInstance(RuntimeEnvironment.getApplication()).getRequests().isEmpty());
    }
}
