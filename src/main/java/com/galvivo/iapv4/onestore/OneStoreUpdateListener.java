/*
 * Implements the gaa SDK PurchasesUpdatedListener and keeps only the OneStoreHelper given at
 * construction.
 */
package com.galvivo.iapv4.onestore;

import com.gaa.sdk.iap.PurchasesUpdatedListener;

public final class OneStoreUpdateListener implements PurchasesUpdatedListener {

    public final OneStoreHelper helper;

    public OneStoreUpdateListener(OneStoreHelper helper) {
        this.helper = helper;
    }
}
