/*
 * Listens for a successful Huawei task and keeps the restore callback, the HuaweiStoreHelper and
 * the OwnedPurchasesReq that was issued. The request object therefore stays at hand next to
 * whatever result arrives. All three are final and are set once.
 */
package com.galvivo.iapv4.huawei;

import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;

import iapcallback.IapRestoreCallback;

public final class HuaweiOwnedSuccessListener implements OnSuccessListener {

    public final IapRestoreCallback callback;
    public final HuaweiStoreHelper helper;
    public final OwnedPurchasesReq request;

    /**
     * All three references are stored as given, so the request is the same object the caller
     * built.
     */
    public HuaweiOwnedSuccessListener(IapRestoreCallback callback,
                                      HuaweiStoreHelper helper,
                                      OwnedPurchasesReq request) {
        this.callback = callback;
        this.helper = helper;
        this.request = request;
    }

}
