/*
 * Listens for a failed Huawei task and holds the HuaweiStoreHelper with a query callback. Both are
 * final and are supplied together at construction.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import iapcallback.IapQueryCallback;

public final class HuaweiQueryFailureListener implements OnFailureListener {

    public final HuaweiStoreHelper helper;
    public final IapQueryCallback callback;

    public HuaweiQueryFailureListener(HuaweiStoreHelper helper,
                                      IapQueryCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

}
