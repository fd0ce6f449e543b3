/* Stand-in for the Honor OS framework's NativeAppActivity: a deep link to an activity of an installed app. */
package com.hihonor.android.appclip.extraInfo.deeplink;

import com.hihonor.android.appclip.extraInfo.components.ParameterInfo;

import java.io.Serializable;
import java.util.List;

public class NativeAppActivity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String appName;

    public String pkgName;

    public String activityName;

    public String actionName;

    public long minVersion;

    public List<ParameterInfo> parameterList;
}
