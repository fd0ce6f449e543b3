/* Stand-in for the Honor OS framework's PerformResult: the outcome of an app clip perform (status 0 is success). */
package com.hihonor.android.appclip;

import android.os.Bundle;

public class PerformResult {
    public int status;

    public Bundle extras;
}
