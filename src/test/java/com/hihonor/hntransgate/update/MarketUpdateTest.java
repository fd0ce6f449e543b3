/*
 * Checks that an app market update check runs at most once per day. The test wraps the instance's
 * callback so each answer is queued and then passed on to the original handler, which keeps the
 * normal handling in place. The first check answers with result code 10 and stores the check time.
 * A second check straight after gets no answer and leaves the stored time unchanged.
 */
package com.hihonor.hntransgate.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorbebex.updater.upsdk.api.AppResponseInfo;
import com.dorbebex.updater.upsdk.api.Callback;
import com.hihonor.hntransgate.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MarketUpdateTest {
    @Test
    public void asksTheMarketAtMostOnceADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MarketUpdate marketUpdate = new MarketUpdate(app);
        BlockingQueue<AppResponseInfo> answers = new LinkedBlockingQueue<>();
        Callback appCallback = marketUpdate.appMarketCallback;
        // The field is replaced before the first check so that every answer goes through the
        // queue; calling the saved callback keeps the instance's own handling.
        marketUpdate.appMarketCallback = info -> {
            answers.add(info);
            appCallback.onCall(info);
        };

        marketUpdate.checkUpdateFromAppMarket();
        // no market installed
        assertEquals(10, answers.poll(20, TimeUnit.SECONDS).getResultCode());
        long checkedAt = PreferenceHelper.getMarketLastCheckTime(app);
        assertTrue(checkedAt > 0);

        marketUpdate.checkUpdateFromAppMarket();
        // One second without an answer is taken as "not asked again", and the unchanged time shows
        // that the second call did not record a new check.
        assertNull(answers.poll(1, TimeUnit.SECONDS));
        assertEquals(checkedAt, PreferenceHelper.getMarketLastCheckTime(app));
    }
}
