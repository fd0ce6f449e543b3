/*
 * Connects to a service through the AppClip framework and, once connected, builds the Bundle that
 * executeService sends to it. setUniversalServiceInfo supplies the session id and target package
 * before the connection. onAppClipConnected then stores the proxy and puts the session id into
 * mBundle. Only for the favorites ADD action does it also fill a "listParameters" list from the
 * logic center's dock info. executeService gives the target package read access to each pending
 * Uri, then calls perform on the stored proxy with mBundle and the callback created at connection
 * time.
 */
package com.hihonor.hntransgate.serviceload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.hihonor.android.appclip.AppClipConnection;
import com.hihonor.android.appclip.AppClipProxy;
import com.hihonor.android.appclip.ParameterValue;
import com.hihonor.android.appclip.PerformResult;
import com.hihonor.android.appclip.PerformResultCallback;
import com.hihonor.hntransgate.ui.interaction.AbstractLogicCenter;
import com.hihonor.hntransgate.utils.Log;

import java.util.ArrayList;

@Keep
public class TransGateConnect extends AppClipConnection {

    private static final String TAG = "TransGateConnect";
    private static final String CONTENT_TYPE = "content_type";
    private static final String CONTENT = "content";
    private static final String DEFAULT_STRING = "";

    /**
     * Rebuilt from empty on every setFavoritesAddInfo call, so parameters from an earlier
     * connection never carry over.
     */
    private ArrayList<ParameterValue> mParameterValueList = new ArrayList<>();

    /**
     * Request sent by executeService; holds "sessionId" after connection and, for the ADD action,
     * "listParameters".
     */
    private Bundle mBundle = new Bundle();

    private Context mContext;

    public AppClipProxy mAppClipProxy;

    public PerformResultCallback mPerformResultCallback;

    /**
     * Stays null until setUniversalServiceInfo runs; onAppClipConnected copies whatever value is
     * here into the bundle.
     */
    private String mSessionId;

    /**
     * Target service package; used both for the Uri grants and for log output.
     */
    private String mPackageName;

    private String mAction;

    private AbstractLogicCenter mTransGateLogicCenter;

    /**
     * 构造方法
     *
     * @param context           context
     * @param transGateLogicCenter 智能垂直服务需要的数据
     * @param action            action
     */
    public TransGateConnect(Context context, AbstractLogicCenter transGateLogicCenter, String action) {
        mContext = context;
        mTransGateLogicCenter = transGateLogicCenter;
        mAction = action;
    }

    /**
     * 设置更新收藏夹的参数
     */
    private void setFavoritesAddInfo() {
        // Clears the old list and bundle entry first, so any early return below leaves the bundle
        // with no "listParameters" at all rather than stale ones.
        mParameterValueList = new ArrayList<>();
        mBundle.remove("listParameters");
        String contentType = mTransGateLogicCenter.getDockInfoProcessUtil().getContentType();
        // Without a content type the request carries only the session id.
        if (contentType == null) {
            Log.w(TAG, "contentType is null");
            return;
        }

        // 准备sourcePackage
        ParameterValue parameterValueSourcePackage = new ParameterValue(DEFAULT_STRING);
        // Parameters are added in a fixed order: source_package, content_type, then content.
        parameterValueSourcePackage.slotName = "source_package";
        parameterValueSourcePackage.value = mTransGateLogicCenter.getPackageName();
        mParameterValueList.add(parameterValueSourcePackage);

        // 准备contentType
        ParameterValue parameterValueContentType = new ParameterValue(DEFAULT_STRING);
        parameterValueContentType.slotName = CONTENT_TYPE;
        parameterValueContentType.value = contentType;
        mParameterValueList.add(parameterValueContentType);

        // 准备待加入收藏的文本 或者 图片
        String content = mTransGateLogicCenter.getDockInfoProcessUtil().getContent();
        ArrayList<Uri> imgUri = mTransGateLogicCenter.getDockInfoProcessUtil().getUriList();
        // Any type other than "string" is sent as a Uri list; for example "image" needs a
        // non-empty Uri list, and "string" needs non-null text.
        if (!contentType.equals("string")) {
            if (imgUri == null || imgUri.isEmpty()) {
                Log.w(TAG, "uriList is null");
                return;
            }

            // If this path returns early, the list already holds two entries but is never put into
            // the bundle.
            ParameterValue parameterValueUriList = new ParameterValue(new ArrayList<>());
            parameterValueUriList.slotName = CONTENT;
            parameterValueUriList.value = imgUri;
            mParameterValueList.add(parameterValueUriList);
            Log.i(TAG, "content is uriList");
        } else {
            if (content == null) {
                Log.w(TAG, "content is null");
                return;
            }

            ParameterValue parameterValueContentList = new ParameterValue(DEFAULT_STRING);
            parameterValueContentList.slotName = CONTENT;
            parameterValueContentList.value = content;
            mParameterValueList.add(parameterValueContentList);
            Log.i(TAG, "content is text");
        }

        // Reached only when all three parameters were built.
        mBundle.putParcelableArrayList("listParameters", mParameterValueList);

        Log.i(TAG, "action: com.hihonor.intent.utilities.favorites.ADD, service is: " + mPackageName
                + ", sourcePackage: " + mTransGateLogicCenter.getPackageName()
                + ", contentType: " + mTransGateLogicCenter.getDockInfoProcessUtil().getContentType());
    }

    /**
     * 拉起服务的方法接口
     *
     * @return 返回值
     */
    public PerformResult executeService() {
        Log.i(TAG, "action: " + mAction + ", executeService: " + mPackageName);

        // 授权目标服务读取待处理的Uri
        if (mTransGateLogicCenter.getDockInfoProcessUtil().getUriList() != null
                && !mTransGateLogicCenter.getDockInfoProcessUtil().getUriList().isEmpty()) {
            // A SecurityException on one Uri is logged and the loop continues with the next, so
            // one refused grant does not stop the call.
            for (Uri uri : (ArrayList<Uri>) mTransGateLogicCenter.getDockInfoProcessUtil().getUriList()) {
                try {
                    mContext.grantUriPermission(mPackageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (SecurityException securityException) {
                    Log.e(TAG, "SecurityException: " + mPackageName);
                }
            }
        }

        // Returns null when called before onAppClipConnected has delivered a proxy.
        if (mAppClipProxy == null) {
            Log.e(TAG, "mAppClipProxy null");
            return null;
        }

        // Sends the bundle as prepared at connection time; nothing is rebuilt here.
        return mAppClipProxy.perform(mBundle, 0, mPerformResultCallback);
    }

    /**
     * 获取服务名
     *
     * @return 包名
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * 服务拉起建立后的回调
     *
     * @param appClipProxy appClipProxy
     */
    @Override
    public void onAppClipConnected(AppClipProxy appClipProxy) {
        // Kept so executeService can reach the connected service later.
        mAppClipProxy = appClipProxy;

        // Written on every connection, so the latest value from setUniversalServiceInfo is the one
        // used.
        mBundle.putString("sessionId", mSessionId);

        // Any other action skips parameter building, and the request then holds only the session
        // id.
        switch (mAction) {
            case "com.hihonor.intent.utilities.favorites.ADD":
                if (mTransGateLogicCenter == null) {
                    Log.w(TAG, "TransGateLogicCenter is null.");
                } else {
                    // 为待更新收藏夹的服务准备所需数据
                    setFavoritesAddInfo();
                }
                break;
            default:
                break;
        }

        // Created here, so executeService passes null as the callback if it runs before a
        // connection.
        mPerformResultCallback = new PerformResultCallback() {
            @Override
            public void onPerformed(PerformResult performResult) {

            }
        };
    }

    /**
     * 服务已拉起但用完断开链接的回调
     *
     * @param reason 原因
     */
    @Override
    public void onAppClipDisConnected(int reason) {
        // Only logs a message chosen by the reason code; no state is cleared, so mAppClipProxy
        // keeps its last value.
        switch (reason) {
            case 4:
                Log.i(TAG, "管理服务进程死掉");
                break;
            case 2:
                Log.i(TAG, "与appClip宿主断开链接");
                break;
            case 1:
                Log.i(TAG, "宿主进程结束");
                break;
            case 3:
                Log.i(TAG, "对应AppClipIntent被unbind,生命周期结束");
                break;
            case -1:
                Log.i(TAG, "未知原因");
                break;
            default:
                break;
        }
    }

    /**
     * After this, a later connection for the ADD action logs a warning and builds no parameters.
     */
    public void recycle() {
        mTransGateLogicCenter = null;
    }

    /**
     * 传递参数
     *
     * @param sessionId   sessionId
     * @param packageName 包名
     */
    public void setUniversalServiceInfo(String sessionId, String packageName) {
        // Call before the connection is made, since onAppClipConnected reads mSessionId.
        this.mSessionId = sessionId;
        this.mPackageName = packageName;
    }
}
