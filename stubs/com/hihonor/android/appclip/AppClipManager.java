/*
 * Stand-in for the Honor OS framework's AppClipManager: the system's app clip catalogue. It holds the app clips set
 * with setAppClipInfos (none by default) and answers queries from them, each answer a fresh copy as if it crossed
 * the binder. Binding a universal app clip binds the AppClipHolderService of its package.
 */
package com.hihonor.android.appclip;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppClipManager {
    private static final List<AppClipInfo> sAppClipInfos = new CopyOnWriteArrayList<>();

    /**
     * Replaces the app clips that the catalogue holds.
     */
    public static void setAppClipInfos(List<AppClipInfo> infos) {
        sAppClipInfos.clear();
        if (infos != null) {
            sAppClipInfos.addAll(infos);
        }
    }

    /**
     * Version 0: one query per intent; later versions also take a list of intents in one query.
     */
    public static int getServiceVersion() {
        return 0;
    }

    public static List<AppClipInfo> queryAppClipInfos(AppClipIntent intent, int mode) {
        return queryAppClipInfos(Collections.singletonList(intent), mode);
    }

    public static List<AppClipInfo> queryAppClipInfos(List<AppClipIntent> intents, int mode) {
        List<AppClipInfo> result = new ArrayList<>();
        for (AppClipInfo info : sAppClipInfos) {
            for (AppClipIntent intent : intents) {
                if (info.actions != null && info.actions.contains(intent.getAction())
                        && (intent.getAppClipTypes() == null || intent.getAppClipTypes().contains(info.appClipType))) {
                    result.add(copy(info));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The app clip with this id, or the universal one with this uuid.
     */
    public static AppClipInfo queryAppClipInfo(String appClipId) {
        for (AppClipInfo info : sAppClipInfos) {
            if ((appClipId != null && appClipId.equals(info.appClipId))
                    || (info.universalAppClipInfo != null && appClipId != null
                    && appClipId.equals(info.universalAppClipInfo.uuid))) {
                return copy(info);
            }
        }
        return null;
    }

    public static boolean bindAppClip(AppClipIntent intent, AppClipConnection connection, int flags) {
        AppClipInfo info = queryAppClipInfo(intent.getAppClipId());
        Application app = ActivityThread.currentApplication();
        if (info == null || info.universalAppClipInfo == null || app == null) {
            return false;
        }
        Intent service = new Intent(AppClipHolderService.ACTION_APP_CLIP_HOLDER)
                .setPackage(info.universalAppClipInfo.pkg)
                .putExtra(AppClipHolderService.EXTRA_APP_CLIP_INFO, (Parcelable) info)
                .putExtra(AppClipHolderService.EXTRA_APP_CLIP_ID, intent.getAppClipId());
        return app.bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    public static void unbindAppClip(AppClipConnection connection) {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return;
        }
        try {
            app.unbindService(connection);
        } catch (IllegalArgumentException e) {
            return;
        }
        connection.onAppClipDisConnected(AppClipConnection.REASON_UNBIND);
    }

    private static AppClipInfo copy(AppClipInfo info) {
        Parcel parcel = Parcel.obtain();
        try {
            info.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return AppClipInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
