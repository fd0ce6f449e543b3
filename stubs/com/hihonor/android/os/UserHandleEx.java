/* Stand-in for the Honor OS framework's UserHandleEx: hands on to android.os.UserHandle. */
package com.hihonor.android.os;

import android.os.UserHandle;

public class UserHandleEx {
    public static final UserHandle CURRENT = UserHandle.CURRENT;

    public static UserHandle of(int userId) {
        return UserHandle.of(userId);
    }

    public static int getUserId(int uid) {
        return UserHandle.getUserId(uid);
    }

    public static int myUserId() {
        return UserHandle.myUserId();
    }
}
