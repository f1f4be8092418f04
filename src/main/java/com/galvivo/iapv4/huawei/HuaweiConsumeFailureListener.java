/*
 * Listens for a failed Huawei task and holds a query callback. Its onFailure body is empty, so
 * that callback is never invoked.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import iapcallback.IapQueryCallback;

public final class HuaweiConsumeFailureListener implements OnFailureListener {

    public final IapQueryCallback callback;

    public HuaweiConsumeFailureListener(IapQueryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(Exception e) {
    }

}
