/*
 * Holder whose four values are set once by the constructor and afterwards only read through
 * getters. Nothing here checks them, so isValid reports exactly the flag the creator passed in.
 */
package hihonor.android.view.contentprocess.utils;

/**
 * Activity标识
 */
public class ActivityToken {
    private String mPackageName;
    private String mActivityName;
    private String mVersion;
    private boolean mIsValid;

    public ActivityToken(String packageName, String activityName, String version, boolean isValid) {
        mPackageName = packageName;
        mActivityName = activityName;
        mVersion = version;
        mIsValid = isValid;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getActivityName() {
        return mActivityName;
    }

    /**
     * 获取版本号
     *
     * @return version
     */
    public String getVersion() {
        return mVersion;
    }

    public boolean isValid() {
        return mIsValid;
    }
}
