/*
 * Implements the Samsung IAP payment listener and keeps only the BiCallback passed to its
 * constructor.
 */
package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;

import iapcallback.BiCallback;

public final class SamsungPaymentListener implements OnPaymentListener {

    public final BiCallback callback;

    public SamsungPaymentListener(BiCallback callback) {
        this.callback = callback;
    }

}
