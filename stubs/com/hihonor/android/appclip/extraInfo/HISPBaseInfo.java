/* Stand-in for the Honor OS framework's HISPBaseInfo: an app clip's provider code and its per-language presentations. */
package com.hihonor.android.appclip.extraInfo;

import java.io.Serializable;
import java.util.List;

public class HISPBaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String cpCode;

    public List<Presentation> presentations;
}
