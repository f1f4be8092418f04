/*
 * Listens for a successful Huawei task and keeps the query callback given at construction.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;

import iapcallback.IapQueryCallback;

public final class HuaweiConsumeSuccessListener implements OnSuccessListener {

    public final IapQueryCallback callback;

    public HuaweiConsumeSuccessListener(IapQueryCallback callback) {
        this.callback = callback;
    }

}
