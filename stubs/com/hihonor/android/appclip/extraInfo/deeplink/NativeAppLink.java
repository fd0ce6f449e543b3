/* Stand-in for the Honor OS framework's NativeAppLink: a deep link URL handled by an installed app. */
package com.hihonor.android.appclip.extraInfo.deeplink;

import com.hihonor.android.appclip.extraInfo.components.ParameterInfo;

import java.io.Serializable;
import java.util.List;

public class NativeAppLink implements Serializable {
    private static final long serialVersionUID = 1L;

    public String appName;

    public String pkgName;

    public String url;

    public long minVersion;

    public List<ParameterInfo> parameterList;
}
