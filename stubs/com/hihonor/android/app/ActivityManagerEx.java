/*
 * Stand-in for the Honor OS framework's ActivityManagerEx: hands on to ActivityManager and ActivityOptions; the
 * visible tasks are the running tasks that the application's ActivityManager reports as visible. Freeform stack
 * visibility is the system window manager's and is left as it is.
 */
package com.hihonor.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivityManagerEx {
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    public static List<ActivityManager.RunningTaskInfo> getVisibleTasks() {
        List<ActivityManager.RunningTaskInfo> visible = new ArrayList<>();
        Application app = ActivityThread.currentApplication();
        ActivityManager am = (app == null) ? null : app.getSystemService(ActivityManager.class);
        if (am != null) {
            for (ActivityManager.RunningTaskInfo task : am.getRunningTasks(Integer.MAX_VALUE)) {
                if (task.isVisible) {
                    visible.add(task);
                }
            }
        }
        return visible;
    }

    public static ActivityInfo getLastResumedActivity() {
        ActivityInfo info = new ActivityInfo();
        List<ActivityManager.RunningTaskInfo> tasks = getVisibleTasks();
        if (!tasks.isEmpty() && tasks.get(0).topActivity != null) {
            info.packageName = tasks.get(0).topActivity.getPackageName();
            info.name = tasks.get(0).topActivity.getClassName();
        }
        return info;
    }

    public static void setLaunchWindowingMode(ActivityOptions options, int windowingMode, Context context) {
        options.setLaunchWindowingMode(windowingMode);
    }

    public static void setFreeformStackVisibility(int displayId, int[] stackIds, boolean isVisible) {
    }

    public static int getActivityWindowMode(Activity activity) {
        return activity.getResources().getConfiguration().windowConfiguration.getWindowingMode();
    }
}
