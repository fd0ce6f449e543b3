/*
 * Checks that Statistics.statisticsUseCount adds one to a counter kept in shared preferences on
 * each call, and that getValueFromSp returns the passed default, typed as that default, for a key
 * that was never written.
 */
package com.hihonor.hntransgate.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** C14: usage counters. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    @Test
    public void useCountGrowsByOne() {
        Application app = RuntimeEnvironment.getApplication();
        Statistics.statisticsUseCount(app, "trans_gate_use_count");
        Statistics.statisticsUseCount(app, "trans_gate_use_count");

        // Two calls on an absent key read back 2, which shows the counter starts from 0.
        assertEquals(2, Statistics.getValueFromSp(app, 0, "trans_gate_use_count"));
        // Passing 0L asks for a long value, and since the key was never written, the call gives
        // back the default.
        assertEquals(0L, Statistics.getValueFromSp(app, 0L, "copy_time_from_dockbar"));
    }
}
