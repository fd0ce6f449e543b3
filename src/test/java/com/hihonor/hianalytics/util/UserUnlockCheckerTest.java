/*
 * Checks that the UserUnlockChecker singleton reads the current unlock state from UserManager on
 * every call, since the same instance reports both states in turn.
 */
package com.hihonor.hianalytics.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserUnlockCheckerTest {
    @Test
    public void isUserUnlockedFollowsUserManager() {
        UserManager um = (UserManager) RuntimeEnvironment.getApplication().getSystemService(Context.USER_SERVICE);
        // The state is flipped through the shadow UserManager, from locked to unlocked, between
        // the two calls.
        shadowOf(um).setUserUnlocked(false);
        assertFalse(UserUnlockChecker.getInstance().isUserUnlocked());
        shadowOf(um).setUserUnlocked(true);
        assertTrue(UserUnlockChecker.getInstance().isUserUnlocked());
    }
}
