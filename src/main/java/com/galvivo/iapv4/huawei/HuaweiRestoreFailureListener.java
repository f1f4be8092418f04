/*
 * Listens for a failed Huawei task and keeps only the IapRestoreCallback passed to its
 * constructor.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnFailureListener;

import iapcallback.IapRestoreCallback;

public final class HuaweiRestoreFailureListener implements OnFailureListener {

    public final IapRestoreCallback callback;

    public HuaweiRestoreFailureListener(IapRestoreCallback callback) {
        this.callback = callback;
    }

}
