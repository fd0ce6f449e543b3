/* Stand-in for the Honor OS framework's MiniProgramLink: a deep link into a mini program of a host app. */
package com.hihonor.android.appclip.extraInfo.deeplink;

import com.hihonor.android.appclip.extraInfo.components.ParameterInfo;

import java.io.Serializable;
import java.util.List;

public class MiniProgramLink implements Serializable {
    private static final long serialVersionUID = 1L;

    public String appName;

    public String pkgName;

    public long minVersion;

    public List<ParameterInfo> parameters;
}
