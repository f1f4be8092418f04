/*
 * Implements the Facebook cloud-gaming DaemonRequest callback and only keeps the BiCallback
 * supplied at construction.
 */
package com.galvivo.iapv4.facebook;

import com.facebook.gamingservices.cloudgaming.DaemonRequest;

import iapcallback.BiCallback;

public final class FbDaemonBiCallback implements DaemonRequest.Callback {

    public final BiCallback callback;

    public FbDaemonBiCallback(BiCallback callback) {
        this.callback = callback;
    }
}
