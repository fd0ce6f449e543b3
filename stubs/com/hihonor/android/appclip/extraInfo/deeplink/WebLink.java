/* Stand-in for the Honor OS framework's WebLink: a web page URL. */
package com.hihonor.android.appclip.extraInfo.deeplink;

import com.hihonor.android.appclip.extraInfo.components.ParameterInfo;

import java.io.Serializable;
import java.util.List;

public class WebLink implements Serializable {
    private static final long serialVersionUID = 1L;

    public String appName;

    public String url;

    public List<ParameterInfo> parameterList;
}
