/*
 * Implements the Samsung IAP owned-list listener and keeps only the BiCallback passed to its
 * constructor.
 */
package com.galvivo.iapv4.samsung;

import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;

import iapcallback.BiCallback;

public final class SamsungOwnedListListener implements OnGetOwnedListListener {

    public final BiCallback callback;

    public SamsungOwnedListListener(BiCallback callback) {
        this.callback = callback;
    }

}
