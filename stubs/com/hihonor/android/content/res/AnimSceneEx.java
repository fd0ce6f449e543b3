/*
 * Stand-in for the Honor OS framework's AnimSceneEx: reads a parameter of an animation scene held by the framework's
 * "androidhnext" resources. No such package exists off Honor devices, so every read answers null.
 */
package com.hihonor.android.content.res;

import android.content.Context;

public class AnimSceneEx {
    public static Object getParameter(Context context, String scene, String target, String animator, String parameter,
            int type) {
        return null;
    }
}
