/* Stand-in for the Honor OS framework's PerformResultCallback: the client's callback for a perform's later result. */
package com.hihonor.android.appclip;

public interface PerformResultCallback {
    void onPerformed(PerformResult performResult);
}
