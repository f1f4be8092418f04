/*
 * Listens for a failed Huawei task and keeps the BiCallback given at construction.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import iapcallback.BiCallback;

public final class HuaweiPurchaseFailureListener implements OnFailureListener {

    public final BiCallback callback;

    public HuaweiPurchaseFailureListener(BiCallback callback) {
        this.callback = callback;
    }

}
