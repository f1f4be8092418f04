/*
 * Implements the Facebook cloud-gaming DaemonRequest callback and keeps only the IapQueryCallback
 * passed to its constructor.
 */
package com.galvivo.iapv4.facebook;

import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import iapcallback.IapQueryCallback;

public final class FbDaemonQueryCallback implements DaemonRequest.Callback {

    public final IapQueryCallback callback;

    public FbDaemonQueryCallback(IapQueryCallback callback) {
        this.callback = callback;
    }
}
