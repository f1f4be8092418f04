/*
 * Runnable with two jobs, chosen by the constructor used. Kind 0 answers a session id request and
 * reads the stored id only when three checks pass: analytics storage consent is granted, the
 * session hasn't expired and the id is non-zero. It then delivers the id through utils.T, or sends
 * null to the callback when any check fails. Kind 1 passes the zzr params to the client through h1
 * and then calls t. It logs instead when no client is present or the remote call throws.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.internal.measurement.zzcs;
import com.google.android.gms.measurement.internal.zzgb;
import com.google.android.gms.measurement.internal.zzgu;
import com.google.android.gms.measurement.internal.zzhe;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzjk;
import com.google.android.gms.measurement.internal.zzlj;
import com.google.android.gms.measurement.internal.zznl;
import com.google.android.gms.measurement.internal.zzoc;
import com.google.android.gms.measurement.internal.zzpp;
import com.google.android.gms.measurement.internal.zzr;

import java.util.Objects;

public final class ServiceCallRunnable implements Runnable {
    public final int kind;
    public final Object payload;
    public final MeasurementModule target;

    public ServiceCallRunnable(zzlj frontend, zzcs callback) {
        this.kind = 0;
        this.payload = callback;
        // Only this constructor checks its target for null, so a null frontend fails here rather
        // than when the runnable runs.
        Objects.requireNonNull(frontend);
        this.target = frontend;
    }

    public ServiceCallRunnable(zznl client, zzr params) {
        this.kind = 1;
        this.payload = params;
        this.target = client;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object configBag = this.payload;
        MeasurementModule target = this.target;
        switch (kind) {
            case 0: {
                zzcs sessionCallback = (zzcs) configBag;
                zzlj serviceManager = (zzlj) target;
                // Both locals read the same serviceManager.a: frontendApp leads to the tracker
                // state, and callerApp later supplies utils and the logger.
                zzic frontendApp = (zzic) serviceManager.a;
                zzic callerApp = (zzic) serviceManager.a;
                zzoc sessionTracker = frontendApp.h;
                zzic.k(sessionTracker);
                zzic trackerApp = (zzic) sessionTracker.a;
                ServiceState state = trackerApp.e;
                zzic.j(state);
                Long valueOf;
                // Without ANALYTICS_STORAGE consent the stored id is never read, and the callback
                // still receives null below.
                if (!state.getConsent().i(zzjk.ANALYTICS_STORAGE)) {
                    zzgu logger = trackerApp.f;
                    zzic.l(logger);
                    logger.k.a("Analytics storage consent denied; will not get session id");
                    valueOf = null;
                } else {
                    zzic.j(state);
                    zzhe sessionIdHolder = state.sessionIdPref;
                    trackerApp.k.getClass();
                    // An expired session or an unset id yields no session id
                    if (!state.isSessionExpired(System.currentTimeMillis()) && sessionIdHolder.a() != 0L) {
                        valueOf = sessionIdHolder.a();
                    } else {
                        valueOf = null;
                    }
                }
                // A found id goes out through utils.T, and every other outcome answers the
                // callback with null, so the requester gets a reply in each case.
                if (valueOf != null) {
                    zzpp utils = callerApp.i;
                    zzic.j(utils);
                    utils.T(sessionCallback, valueOf.longValue());
                } else {
                    try {
                        sessionCallback.zzb(null);
                    } catch (RemoteException remoteException) {
                        zzgu logger = callerApp.f;
                        zzic.l(logger);
                        logger.f.b("getSessionId failed with exception", remoteException);
                    }
                }
                return;
            }
            default: {
                zzr params = (zzr) configBag;
                zznl measurement = (zznl) target;
                zzic app = (zzic) measurement.a;
                zzgb client = measurement.d;
                // With no client the backgrounded event isn't sent at all; the failure is only
                // logged.
                if (client == null) {
                    zzgu logger = app.f;
                    zzic.l(logger);
                    logger.i.a("Failed to send app backgrounded");
                } else {
                    try {
                        client.h1((params));
                        // t runs only after h1 returns; if h1 throws a RemoteException, t is
                        // skipped and the error is logged.
                        measurement.t();
                    }
                    catch (RemoteException remoteException) {
                        zzgu logger2 = app.f;
                        zzic.l(logger2);
                        logger2.f.b("Failed to send app backgrounded to the service", remoteException);
                    }
                }
                return;
            }
        }
    }
}
