/*
 * Remote call that sends a name and a listener stub to the bound client's service: the listener
 * and holder are wrapped in a ListenerStub, the name and then the stub are written into a parcel,
 * and the parcel is sent with code 28.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzbn;
import com.google.android.gms.internal.measurement.zzkk;
import com.google.android.gms.internal.measurement.zzkt;
import com.google.android.gms.internal.measurement.zzku;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class StringParcelRemoteCall implements RemoteCall {

    public final zzkk listener;
    public final String name;
    public final ListenerHolder holder;

    public StringParcelRemoteCall(zzkk listener, String str, ListenerHolder listenerHolder) {
        this.listener = listener;
        this.name = str;
        this.holder = listenerHolder;
    }

    @Override
    public final void b(Api.AnyClient anyClient, TaskCompletionSource taskCompletionSource) throws RemoteException {
        String str = this.name;
        ListenerHolder listenerHolder = this.holder;
        // The client must be a zzku whose service is a zzkt; any other type fails the casts.
        zzbl service = (zzkt) ((zzku) anyClient).getService();
        // Each call builds a new stub around the listener and its holder.
        ListenerStub stub = new ListenerStub(this.listener, listenerHolder);
        Parcel parcel = service.w1();
        parcel.writeString(str);
        zzbn.c(parcel, stub);
        service.x1(28, parcel);
    }
}
