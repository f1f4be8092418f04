/*
 * Runnable that reads the stored parameters Bundle from the host's ServiceState, prepares the
 * host's zznl client and queues a LoadTask on it. The LoadTask carries the same AtomicReference
 * given here, along with the app metadata from w(false) and the bundle, so its result reaches
 * whoever holds that reference.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzlj;
import com.google.android.gms.measurement.internal.zznl;
import com.google.android.gms.measurement.internal.zzr;

import java.util.concurrent.atomic.AtomicReference;

public final class ReadConditionalTask implements Runnable {
    public final zzlj service;
    public final AtomicReference resultRef;

    public ReadConditionalTask(zzlj zzljVar, AtomicReference atomicReference) {
        this.service = zzljVar;
        this.resultRef = atomicReference;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The zzlj is used through its ComponentHolder type so that its host can be reached.
        ComponentHolder componentHolder = this.service;
        ServiceState serviceState = ((zzic) componentHolder.host).e;
        zzic.j(serviceState);
        Bundle bundle = serviceState.storedParameters.get();
        zznl client = ((zzic) componentHolder.host).n();
        client.g();
        client.h();
        zzr appMetadata = client.w(false);
        client.u(new LoadTask(client, this.resultRef, appMetadata, bundle));
    }
}
