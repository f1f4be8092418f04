/*
 * Implements the Facebook cloud-gaming DaemonRequest callback and keeps only the
 * IapRestoreCallback passed to its constructor.
 */
package com.galvivo.iapv4.facebook;

import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import iapcallback.IapRestoreCallback;

public final class FbDaemonRestoreCallback implements DaemonRequest.Callback {

    public final IapRestoreCallback callback;

    public FbDaemonRestoreCallback(IapRestoreCallback callback) {
        this.callback = callback;
    }
}
