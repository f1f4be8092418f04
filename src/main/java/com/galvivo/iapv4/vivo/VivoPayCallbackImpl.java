/*
 * Implements the vivo pay callback and captures, for one purchase, the identifying strings, the
 * IAPV4 product, extra info and the IAPV4 purchase listener to notify. Everything is final and set
 * in the constructor.
 */
package com.galvivo.iapv4.vivo;

import com.galvivo.IAPV4;
import com.vivo.unionsdk.open.VivoPayCallback;

public final class VivoPayCallbackImpl implements VivoPayCallback {

    public final String appId;
    public final String cpOrderId;
    public final IAPV4.IAPV4Product product;
    public final String extraInfo;
    public final IAPV4.IAPV4PurchaseListener listener;
    public final String uid;

    /**
     * The six values are stored as given without null checks. An instance is therefore bound to a
     * single order and cannot be repointed at another.
     */
    public VivoPayCallbackImpl(String appId,
                               String cpOrderId,
                               IAPV4.IAPV4Product product,
                               String extraInfo,
                               IAPV4.IAPV4PurchaseListener listener,
                               String uid) {
        this.appId = appId;
        this.cpOrderId = cpOrderId;
        this.product = product;
        this.extraInfo = extraInfo;
        this.listener = listener;
        this.uid = uid;
    }

}
