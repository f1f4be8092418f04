/*
 * Listens for a failed Huawei task and keeps both a restore callback and the HuaweiStoreHelper.
 * Both are final and supplied together at construction.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import iapcallback.IapRestoreCallback;

public final class HuaweiOwnedFailureListener implements OnFailureListener {

    public final IapRestoreCallback callback;
    public final HuaweiStoreHelper helper;

    public HuaweiOwnedFailureListener(IapRestoreCallback callback,
                                      HuaweiStoreHelper helper) {
        this.callback = callback;
        this.helper = helper;
    }

}
