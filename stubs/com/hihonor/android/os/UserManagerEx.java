/* Stand-in for the Honor OS framework's UserManagerEx: lists a user's profiles with UserManager.getProfiles. */
package com.hihonor.android.os;

import android.content.pm.UserInfo;
import android.os.UserManager;

import com.hihonor.android.content.pm.UserInfoEx;

import java.util.ArrayList;
import java.util.List;

public class UserManagerEx {
    public static List<UserInfoEx> getProfiles(UserManager userManager, int userId) {
        List<UserInfo> profiles = userManager.getProfiles(userId);
        if (profiles == null) {
            return null;
        }
        List<UserInfoEx> result = new ArrayList<>();
        for (UserInfo info : profiles) {
            result.add(new UserInfoEx(info));
        }
        return result;
    }

    public static int getUserInfoId(UserInfoEx userInfo) {
        return userInfo.getUserInfo().id;
    }
}
