/*
 * Runs one of two background steps on a measurement component. Kind 0 stores a proposed DMA
 * consent setting in shared preferences only when its source wins the precedence check against the
 * stored one, then has the service client push the change by a service task or by sending fresh
 * metadata. Any other kind sends a zzr to the bound service binder and logs when none is bound or
 * the call throws.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzba;
import com.google.android.gms.measurement.internal.zzgb;
import com.google.android.gms.measurement.internal.zzgu;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzjl;
import com.google.android.gms.measurement.internal.zzlj;
import com.google.android.gms.measurement.internal.zznl;
import com.google.android.gms.measurement.internal.zzr;

public final class ConsentApplyRunnable implements Runnable {

    public final int kind;
    public final Object value;
    public final ScionComponent owner;

    public ConsentApplyRunnable(ScionComponent component, Object obj, int i) {
        this.kind = i;
        this.value = obj;
        this.owner = component;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.value;
        ScionComponent component = this.owner;
        switch (i) {
            case 0:
                // Kind 0 expects the owner to be a zzlj; its a field is cast to zzic to reach the
                // preferences and the logger.
                zzlj scion = (zzlj) component;
                zzic backgroundQueue = (zzic) scion.a;
                PersistedConfig config = backgroundQueue.e;
                zzgu logger = backgroundQueue.f;
                zzic.j(config);
                config.verifyThread();
                config.verifyThread();
                // The stored setting is read back as a string, null when never written, and
                // rebuilt by zzba.b before the comparison.
                String string = config.getPreferences().getString("dma_consent_settings", null);
                zzba stored = zzba.b(string);
                zzba proposed = (zzba) obj;
                int source = proposed.a;
                // Only when zzjl.l accepts the proposed source against the stored one is the new
                // value written; otherwise the proposal is dropped with a log line naming its
                // source.
                if (zzjl.l(source, stored.a)) {
                    SharedPreferences.Editor edit = config.getPreferences().edit();
                    edit.putString("dma_consent_settings", proposed.b);
                    edit.apply();
                    zzic.l(logger);
                    logger.n.b("Setting DMA consent(FE)", proposed);
                    // If q() reports true the change goes out as a service task; otherwise
                    // metadata is sent only when p() is true, and when both are false nothing more
                    // is done.
                    if (backgroundQueue.n().q()) {
                        zznl serviceClient = backgroundQueue.n();
                        serviceClient.g();
                        serviceClient.h();
                        serviceClient.u(new ServiceTaskRunnable(serviceClient, 2));
                        return;
                    }
                    zznl fallbackClient = backgroundQueue.n();
                    fallbackClient.g();
                    fallbackClient.h();
                    if (fallbackClient.p()) {
                        zzr metadata = fallbackClient.w(false);
                        fallbackClient.u(new MetadataSendRunnable(fallbackClient, metadata));
                        return;
                    }
                    return;
                }
                zzic.l(logger);
                logger.l.b("Lower precedence consent source ignored, proposed source", Integer.valueOf(source));
                return;
            default:
                zznl service = (zznl) component;
                zzic host = (zzic) service.a;
                zzgb serviceBinder = service.d;
                // Without a binder the value cannot be sent, so the failure is logged and the step
                // ends.
                if (serviceBinder == null) {
                    zzgu failureLogger = host.f;
                    zzic.l(failureLogger);
                    failureLogger.f.a("Failed to send measurementEnabled to service");
                    return;
                }
                try {
                    serviceBinder.U((zzr) obj);
                    // t() runs only after the remote call returns without throwing.
                    service.t();
                } catch (RemoteException e) {
                    zzgu errorLogger = host.f;
                    zzic.l(errorLogger);
                    errorLogger.f.b("Failed to send measurementEnabled to the service", e);
                }
                return;
        }
    }
}
