/*
 * Implements the Facebook cloud-gaming DaemonRequest callback and holds a restore callback
 * together with the FBCloudGamePurchase it serves. Both are final and are set once.
 */
package com.galvivo.iapv4.facebook;

import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import iapcallback.IapRestoreCallback;

public final class FbDaemonPurchaseCallback implements DaemonRequest.Callback {

    public final IapRestoreCallback callback;
    public final FBCloudGamePurchase purchase;

    public FbDaemonPurchaseCallback(IapRestoreCallback callback, FBCloudGamePurchase purchase) {
        this.callback = callback;
        this.purchase = purchase;
    }

}
