/*
 * Shares three stateless instances that act both as a remote call loading a games player from a
 * connected client's service and as a source returning a value read from zzags. The remote call
 * fills the client's g field only while it is null, working under the client's lock, and then
 * completes the task source with g.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayerEntity;
import com.google.android.gms.games.PlayerRef;
import com.google.android.gms.games.internal.zzah;
import com.google.android.gms.games.internal.zzan;
import com.google.android.gms.internal.ads_identifier.zzj;
import com.google.android.gms.internal.consent_sdk.zzqp;
import com.google.android.gms.internal.measurement.zzags;
import com.google.android.gms.measurement.internal.zzfy;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public final class PlayerLoader implements zzqp, BooleanFlagSource, RemoteCall, zzj {
    public static final PlayerLoader first = new PlayerLoader();
    public static final PlayerLoader second = new PlayerLoader();
    public static final PlayerLoader third = new PlayerLoader();

    @Override
    public final void b(Api.AnyClient client, TaskCompletionSource source) throws RemoteException {
        zzah gamesClient = (zzah) client;
        // A disconnected client makes the call throw IllegalStateException instead of completing
        // the source.
        if (gamesClient.isConnected()) {
            // Locking the client keeps two concurrent calls from both querying the service and
            // overwriting g.
            synchronized (gamesClient) {
                if (gamesClient.g == null) {
                    DataHolder holder;
                    AbstractDataBuffer<Player> buffer = new PlayerBuffer(holder = ((zzan) gamesClient.getService()).v());
                    try {
                        // Only row 0 is used. An empty buffer leaves g null, so the source is
                        // completed with null and a later call queries the service again.
                        if (buffer.getCount() > 0) {
                            gamesClient.g = new PlayerEntity(new PlayerRef(holder, 0));
                        }
                    } finally {
                        // Releasing in finally frees the buffer's data even if building the entity
                        // throws.
                        buffer.release();
                    }
                }
            }

            source.setResult(gamesClient.g);
        } else {
            ThrowUtils.throwIllegalState("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }

    @Override
    public final Object zza() {
        List ignored = zzfy.a;
        // The value from B() is cast to int and returned boxed as an Integer.
        return (int) zzags.b.get().B();
    }
}
