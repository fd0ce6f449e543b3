/* Stand-in for the Honor OS framework's UserInfoEx: wraps the AOSP UserInfo of a profile. */
package com.hihonor.android.content.pm;

import android.content.pm.UserInfo;

public class UserInfoEx {
    private final UserInfo mUserInfo;

    public UserInfoEx(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public boolean isClonedProfile() {
        return mUserInfo.isCloneProfile();
    }
}
