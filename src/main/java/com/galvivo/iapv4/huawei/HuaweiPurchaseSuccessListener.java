/*
 * Listens for a successful Huawei task and keeps the BiCallback given at construction.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;

import iapcallback.BiCallback;

public final class HuaweiPurchaseSuccessListener implements OnSuccessListener {

    public final BiCallback callback;

    public HuaweiPurchaseSuccessListener(BiCallback callback) {
        this.callback = callback;
    }

}
