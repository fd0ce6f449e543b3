/* Stand-in for the Honor OS framework's DeepLinkInfo: the ways an app clip of deep-link type can be opened. */
package com.hihonor.android.appclip.extraInfo.deeplink;

import java.io.Serializable;

public class DeepLinkInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public NativeAppActivity nativeAppActivity;

    public NativeAppLink nativeAppLink;

    public QuickAppLink quickAppLink;

    public MiniProgramLink miniProgramLink;

    public WebLink webLink;
}
