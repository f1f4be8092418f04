/*
 * Runnable that fetches conditional properties from a connected measurement service and hands them
 * to a thread waiting on the shared AtomicReference. It sets a list in the reference and then
 * calls notify, all inside that reference's monitor, on each return path. A missing connection or
 * a RemoteException leaves an empty list, so the waiter never receives null from those cases.
 */
package unnamed;

import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.measurement.internal.zzgb;
import com.google.android.gms.measurement.internal.zzgu;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zznl;
import com.google.android.gms.measurement.internal.zzr;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public final class ReadConditionalPropertiesTask implements Runnable {
    public final AtomicReference resultHolder;
    public final String appId;
    public final String origin;
    public final zzr appMetadata;
    public final zznl service;

    public ReadConditionalPropertiesTask(zznl zznlInstance, AtomicReference atomicReference, String str, String str2, zzr zzrInstance) {
        this.resultHolder = atomicReference;
        this.appId = str;
        this.origin = str2;
        this.appMetadata = zzrInstance;
        this.service = zznlInstance;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // notify may only be called while holding this monitor, and a waiter blocked in wait on
        // the same reference wakes only after this block exits.
        synchronized (this.resultHolder) {
            try {
                try {
                    zznl service = this.service;
                    zzgb remoteService = service.d;
                    // With no remote connection the call is logged and an empty list is stored, so
                    // the caller gets a result without trying the remote call.
                    if (remoteService == null) {
                        zzgu logger = ((zzic) service.a).f;
                        zzic.l(logger);
                        logger.f.d("(legacy) Failed to get conditional properties; not connected to service", null, this.appId, this.origin);
                        this.resultHolder.set(Collections.EMPTY_LIST);
                        this.resultHolder.notify();
                        return;
                    }
                    if (TextUtils.isEmpty(null)) {
                        zzr appMetadata = this.appMetadata;
                        this.resultHolder.set(remoteService.r1(this.appId, this.origin, appMetadata));
                    } else {
                        this.resultHolder.set(remoteService.L(null, this.appId, this.origin));
                    }
                    // On success, t is called on the service before the waiter is woken.
                    service.t();
                    this.resultHolder.notify();
                    return;
                } catch (RemoteException e) {
                    zzgu logger = ((zzic) this.service.a).f;
                    zzic.l(logger);
                    logger.f.d("(legacy) Failed to get conditional properties; remote exception", null, this.appId, e);
                    this.resultHolder.set(Collections.EMPTY_LIST);
                    this.resultHolder.notify();
                    return;
                }
            } catch (Throwable th) {
                this.resultHolder.notify();
                throw th;
            }
        }
    }
}
