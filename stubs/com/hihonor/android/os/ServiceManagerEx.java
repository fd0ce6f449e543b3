/* Stand-in for the Honor OS framework's ServiceManagerEx: looks a system service up with android.os.ServiceManager. */
package com.hihonor.android.os;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceManagerEx {
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
