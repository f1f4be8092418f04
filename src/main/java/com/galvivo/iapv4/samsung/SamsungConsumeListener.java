/*
 * Implements the Samsung IAP consume listener and holds a BiCallback plus the list of item ids.
 * The list reference is stored directly, so changes the caller later makes to it are visible
 * through consumedItems.
 */
package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;

import java.util.List;

import iapcallback.BiCallback;

public final class SamsungConsumeListener implements OnConsumePurchasedItemsListener {

    public final BiCallback callback;
    public final List consumedItems;

    public SamsungConsumeListener(BiCallback callback, List ids) {
        this.callback = callback;
        this.consumedItems = ids;
    }

}
