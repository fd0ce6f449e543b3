/*
 * Reports whether the current Android user is unlocked by asking the system UserManager through
 * the context from ContextHolder. A true result is cached in the singleton so later calls skip the
 * system query, while a false result is queried again on the next call.
 */
package com.hihonor.hianalytics.util;

import android.content.Context;
import android.os.UserManager;

import com.hihonor.hianalytics.ContextHolder;
import com.hihonor.hianalytics.LogUtil;

public class UserUnlockChecker {
    private static UserUnlockChecker instance = new UserUnlockChecker();
    private boolean unlocked = false;

    private UserUnlockChecker() {
    }

    public static UserUnlockChecker getInstance() {
        return instance;
    }

    public boolean isUserUnlocked() {
        if (this.unlocked) {
            return true;
        }
        Context context = ContextHolder.getContext();
        if (context == null) {
            return false;
        }
        try {
            UserManager um = (UserManager) context.getSystemService("user");
            if (um != null) {
                this.unlocked = um.isUserUnlocked();
            } else {
                this.unlocked = false;
            }
        } catch (RuntimeException e) {
            // Any failure counts as locked and is logged, so callers get false instead of an
            // exception and can retry later.
            this.unlocked = false;
            LogUtil.e("UserManagerPro", "isUserUnLock RuntimeException=" + e.getMessage());
        } catch (Exception e2) {
            this.unlocked = false;
            LogUtil.e("UserManagerPro", "isUserUnLock Exception=" + e2.getMessage());
        }
        return this.unlocked;
    }
}
