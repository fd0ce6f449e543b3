/*
 * Holds one dock service entry: the title, icon, action and AppClipInfo that the adapter reads
 * when binding, plus an order, a session ID, usability and several feature flags. The constructor
 * sets the core values. Pinned state and the flags default to false and are set afterwards through
 * setters. The adapter treats a null action as an unavailable item and reads the appClipId from
 * the AppClipInfo to pick layouts and feedback.
 */
package com.hihonor.hntransgate.ui.view.dock;

import android.graphics.drawable.Drawable;

import com.hihonor.android.appclip.AppClipInfo;

public class DockItemInfo {
    private String mServiceTitle;
    private Drawable mServiceIcon;
    private int mOrder;
    private String mAction;
    private AppClipInfo mAppClipInfo;
    private boolean mIsPinged;
    private boolean mIsGoodsDirectService = false;
    private boolean mIsUIAgent = false;
    private boolean mIsVlmService = false;
    private boolean mIsGifTypeEnable = false;
    private String mSessionId;
    private boolean mIsUseAble;

    public DockItemInfo(String serviceTitle, Drawable serviceIcon, int order, String action,
                        AppClipInfo appClipInfo, String sessionId, boolean isUseAble) {
        mServiceTitle = serviceTitle;
        mServiceIcon = serviceIcon;
        mOrder = order;
        mAction = action;
        mAppClipInfo = appClipInfo;
        mSessionId = sessionId;
        mIsUseAble = isUseAble;
    }

    public String getAction() {
        return mAction;
    }

    public AppClipInfo getAppClipInfo() {
        return mAppClipInfo;
    }

    /**
     * Boxes the primitive field, so it is never null, and it is false until setIsPinged is called.
     */
    public Boolean getIsPinged() {
        return mIsPinged;
    }

    public boolean getIsUseAble() {
        return mIsUseAble;
    }

    public int getOrder() {
        return mOrder;
    }

    public Drawable getServiceIcon() {
        return mServiceIcon;
    }

    public String getServiceTitle() {
        return mServiceTitle;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public boolean isGifTypeEnable() {
        return mIsGifTypeEnable;
    }

    public boolean isGoodsDirectService() {
        return mIsGoodsDirectService;
    }

    public boolean isUIAgent() {
        return mIsUIAgent;
    }

    public boolean isVlmService() {
        return mIsVlmService;
    }

    /**
     * Writes into the baseInfo of the AppClipInfo passed to the constructor, so anyone else
     * holding that object sees the change. It does nothing if either object is null.
     */
    public void setCpCode(String cpCode) {
        if (getAppClipInfo() != null && getAppClipInfo().baseInfo != null) {
            getAppClipInfo().baseInfo.cpCode = cpCode;
        }
    }

    public void setGifTypeEnable(boolean isGifTypeEnable) {
        mIsGifTypeEnable = isGifTypeEnable;
    }

    public void setGoodsDirectServiceFlag(boolean isGoodsDirectService) {
        mIsGoodsDirectService = isGoodsDirectService;
    }

    public void setIsPinged(boolean isPinged) {
        mIsPinged = isPinged;
    }

    /**
     * This order is stored independently of the adapter position, and setting it does not move the
     * item in any list.
     */
    public void setOrder(int order) {
        mOrder = order;
    }

    public void setUIAgent(boolean isUIAgent) {
        mIsUIAgent = isUIAgent;
    }

    public void setVlmService(boolean isVlmService) {
        mIsVlmService = isVlmService;
    }
}
