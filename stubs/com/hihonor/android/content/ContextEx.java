/*
 * Stand-in for the Honor OS framework's ContextEx: the as-user calls hand on to the Context's own calls, which act
 * for the user the app runs as.
 */
package com.hihonor.android.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

public class ContextEx {
    public static void startActivityAsUser(Context context, Intent intent, Bundle options, UserHandle user) {
        context.startActivity(intent, options);
    }

    public static Intent registerReceiverAsUser(Context context, BroadcastReceiver receiver, UserHandle user,
            IntentFilter filter, String permission, Handler scheduler, int flags) {
        return context.registerReceiver(receiver, filter, permission, scheduler, flags);
    }
}
