/*
 * Binder callback base that leaves registerCallback empty, so subclasses only need to implement
 * notifyStatus.
 */
package com.dorbebex.updater.upsdk.market;

import com.dorbebex.updater.upsdk.aidl.IUpdateCallback;

/**
 * 更新回调的抽象实现，适配了回调接口
 */
public abstract class UpdateCallbackAdapter extends IUpdateCallback.Stub {

    @Override
    public void registerCallback(IUpdateCallback registerCallback) {
    }
}
