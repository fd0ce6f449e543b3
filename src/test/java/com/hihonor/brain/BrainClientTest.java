package com.hihonor.brain;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrainClientTest {
    @Test
    public void executeTriggerBeforeConnectIsRefused() {
        BrainClient client = new BrainClient(RuntimeEnvironment.getApplication());
        Map<String, Object> params = new HashMap<>();
        assertFalse(client.executeTrigger("category", "id", params, null, 100));
    }
}
