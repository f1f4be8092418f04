/*
 * Listens for a successful Huawei task and holds the HuaweiStoreHelper with a query callback. Both
 * are final and are supplied together at construction.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;

import iapcallback.IapQueryCallback;

public final class HuaweiQuerySuccessListener implements OnSuccessListener {

    public final HuaweiStoreHelper helper;
    public final IapQueryCallback callback;

    public HuaweiQuerySuccessListener(HuaweiStoreHelper helper,
                                      IapQueryCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

}
