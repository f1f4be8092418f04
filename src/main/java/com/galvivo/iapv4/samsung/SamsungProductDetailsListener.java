/*
 * Implements the Samsung IAP product-details listener and keeps only the BiCallback passed to its
 * constructor, nothing else.
 */
package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;

import iapcallback.BiCallback;

public final class SamsungProductDetailsListener implements OnGetProductsDetailsListener {

    public final BiCallback callback;

    public SamsungProductDetailsListener(BiCallback callback) {
        this.callback = callback;
    }

}
