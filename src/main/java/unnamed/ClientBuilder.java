/*
 * Client factory for a Google Play services API. d builds a zab client bound to the given context,
 * looper, client settings and connection callbacks.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.service.zab;

public final class ClientBuilder extends Api.AbstractClientBuilder {

    @Override
    public final Api.Client d(final Context context, final Looper looper, final ClientSettings clientSettings, final Object o, final ConnectionCallbacks connectionCallbacks, final OnConnectionFailedListener onConnectionFailedListener) {
        // The options argument o is not passed on; only the fixed 449 and the other arguments
        // reach the zab constructor.
        return new zab(context, looper, 449, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
