/*
 * Listens for a successful Huawei task and holds the HuaweiStoreHelper with a restore callback.
 * Note that the constructor takes the helper first, then the callback.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;

import iapcallback.IapRestoreCallback;

public final class HuaweiRestoreSuccessListener implements OnSuccessListener {

    public final HuaweiStoreHelper helper;
    public final IapRestoreCallback callback;

    public HuaweiRestoreSuccessListener(HuaweiStoreHelper helper,
                                        IapRestoreCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

}
