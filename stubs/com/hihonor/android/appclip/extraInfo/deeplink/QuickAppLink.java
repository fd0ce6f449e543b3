/* Stand-in for the Honor OS framework's QuickAppLink: a deep link into a quick app. */
package com.hihonor.android.appclip.extraInfo.deeplink;

import com.hihonor.android.appclip.extraInfo.components.ParameterInfo;

import java.io.Serializable;
import java.util.List;

public class QuickAppLink implements Serializable {
    private static final long serialVersionUID = 1L;

    public String appName;

    public String pkgName;

    public String url;

    public long minVersion;

    public long minPlatformVersion;

    public List<ParameterInfo> parameterList;
}
