/*
 * Checks that CommonUtils.getDeviceUiAgentAbility asks the awareness client for a
 * UiAgentSlotsSnapshot once and keeps the answer for the process. isSupportUiAgent depends on that
 * kept answer as well as on the support_ui_agent secure setting. Without the ChinaBuild shadow, no
 * request is sent and the device reports no UI agent.
 */
package com.hihonor.hntransgate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.hihonor.awareness.client.AwarenessClient;
import com.hihonor.awareness.client.serviceInterface.AwarenessRequest;
import com.hihonor.hntransgate.ChinaBuild;
import com.hihonor.hntransgate.TestProcess;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** C16: the device's UI-agent capability is asked of awareness once and kept for the process. */
@RunWith(RobolectricTestRunner.class)
public class UiAgentAbilityTest {
    @Rule
    public final TestProcess mProcess = new TestProcess();

    @Test
    @Config(shadows = ChinaBuild.class, instrumentedPackages = ChinaBuild.SANDBOX)
    public void probeAnswerIsCached() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "support_ui_agent", 1);
        List<AwarenessRequest> requests = AwarenessClient.getInstance(app).getRequests();
        // Before any probe is made, the secure setting alone is enough to make isSupportUiAgent
        // return true.
        assertTrue(CommonUtils.isSupportUiAgent(app));

        CommonUtils.getDeviceUiAgentAbility(app);
        // The second call finds the kept answer, so the request list still holds only one entry.
        CommonUtils.getDeviceUiAgentAbility(app);

        assertEquals(1, requests.size());
        assertEquals("UiAgentSlotsSnapshot", requests.get(0).getSnapshot().getType());
        assertEquals("QueryMagicPortalUiAgentSupport",
                requests.get(0).getSnapshot().getArgs().getString("UIAgentIntent"));
        // awareness gave no supportResult: the device has no UI agent
        assertFalse(CommonUtils.isDeviceSupportUiAgent());
        assertFalse(CommonUtils.isSupportUiAgent(app));
    }

    @Test
    public void overseaBuildHasNoUiAgent() {
        Application app = RuntimeEnvironment.getApplication();

        // Here the ChinaBuild shadow is absent, so the probe is never sent.
        CommonUtils.getDeviceUiAgentAbility(app);

        assertTrue(AwarenessClient.getInstance(app).getRequests().isEmpty());
        assertFalse(CommonUtils.isDeviceSupportUiAgent());
    }
}
