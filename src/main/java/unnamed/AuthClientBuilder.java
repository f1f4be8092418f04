/*
 * Supplies the client-creation hook that the Google Play services Api machinery calls. The single
 * override c passes the context, looper, client settings, options and both connection callbacks
 * straight into a new zbe.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.zbd;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth_api.zbe;

/**
 * Builds the auth API client.
 */
public final class AuthClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client c(Context context, Looper looper, ClientSettings clientSettings, Object options,
                              GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                              GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // The options object is cast to zbd without a check, so an Api registered with another
        // options type throws ClassCastException here.
        return new zbe(context, looper, clientSettings, (zbd) options, connectionCallbacks, onConnectionFailedListener);
    }
}
