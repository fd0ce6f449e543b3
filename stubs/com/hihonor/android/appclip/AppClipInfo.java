/*
 * Stand-in for the Honor OS framework's AppClipInfo: one service of the app clip catalogue (its id, type, actions,
 * base info, deep links and card infos). It crosses a Parcel as one serialized object graph.
 */
package com.hihonor.android.appclip;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.android.appclip.extraInfo.HISPBaseInfo;
import com.hihonor.android.appclip.extraInfo.deeplink.DeepLinkInfo;

import java.io.Serializable;
import java.util.List;

public class AppClipInfo implements Parcelable, Serializable {
    public static final Creator<AppClipInfo> CREATOR = new Creator<AppClipInfo>() {
        @Override
        public AppClipInfo createFromParcel(Parcel in) {
            return in.readSerializable(AppClipInfo.class.getClassLoader(), AppClipInfo.class);
        }

        @Override
        public AppClipInfo[] newArray(int size) {
            return new AppClipInfo[size];
        }
    };

    private static final long serialVersionUID = 1L;

    public String appClipId;

    /**
     * 1 universal, 2 deep link, 3 widget card, 4 JS card, 7 live card.
     */
    public int appClipType;

    public int status;

    public List<String> actions;

    public HISPBaseInfo baseInfo;

    public DeepLinkInfo deepLinkInfo;

    public UniversalAppClipInfo universalAppClipInfo;

    public WidgetCardInfo widgetCardInfo;

    public LiveCardInfo liveCardInfo;

    public JsCardInfo jsCardInfo;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    /**
     * A universal app clip: served by the AppClipHolderService of package pkg, bound by uuid.
     */
    public static class UniversalAppClipInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String pkg;

        public String name;

        public int iconRes;

        public String uuid;
    }

    /**
     * A widget card.
     */
    public static class WidgetCardInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String pkgName;
    }

    /**
     * A live card.
     */
    public static class LiveCardInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String appName;
    }

    /**
     * A JS card.
     */
    public static class JsCardInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public String pkgName;
    }
}
