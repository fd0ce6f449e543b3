/* Stand-in for the Honor OS framework's PerformCallback: how an app clip reports a later result of a perform. */
package com.hihonor.android.appclip;

public interface PerformCallback {
    void onPerformed(PerformResult result);
}
