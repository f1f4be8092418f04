/*
 * Handles the result of one upload for a stored row. It classifies the response as success,
 * backoff or failure and queues a status update for the row through the zznl object. It then logs
 * the outcome and publishes the status to waiting threads through the shared AtomicReference.
 * Success needs code 200, 204 or 304 with no throwable. A failure whose code appears in the retry
 * flag backs off instead.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzaf;
import com.google.android.gms.measurement.internal.zzfy;
import com.google.android.gms.measurement.internal.zzgu;
import com.google.android.gms.measurement.internal.zzic;
import com.google.android.gms.measurement.internal.zzlj;
import com.google.android.gms.measurement.internal.zzlr;
import com.google.android.gms.measurement.internal.zznl;
import com.google.android.gms.measurement.internal.zzom;
import com.google.android.gms.measurement.internal.zzr;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public final class SgtmUploadCallback implements ResponseCallback {
    public final zzlj service;
    public final AtomicReference statusRef;
    public final zzom row;

    public SgtmUploadCallback(zzlj service, AtomicReference atomicReference, zzom row) {
        this.service = service;
        this.statusRef = atomicReference;
        this.row = row;
    }

    @Override
    public final void onResult(int n, Throwable th, byte[] body) {
        zzlj serviceManager = this.service;
        serviceManager.g();
        zzom row = this.row;
        zzlr status;
        // Any other code, or any code paired with a throwable, counts as failed; for example, 201
        // goes to the failure branch.
        if ((n == 200 || n == 204 || n == 304) && th == null) {
            zzgu logger = ((zzic) serviceManager.a).f;
            zzic.l(logger);
            logger.n.b("[sgtm] Upload succeeded for row_id", row.f);
            status = zzlr.SUCCESS;
        } else {
            zzgu logger = ((zzic) serviceManager.a).f;
            zzic.l(logger);
            logger.i.d("[sgtm] Upload failed for row_id. response, exception", row.f, n, th);
            String sgtmRetryValue = (String) zzfy.u.a(null);
            // Response codes listed in the retry flag are backed off instead of failed
            if (Arrays.asList(sgtmRetryValue.split(",")).contains(String.valueOf(n))) {
                status = zzlr.BACKOFF;
            } else {
                status = zzlr.FAILURE;
            }
        }
        AtomicReference atomicReference = this.statusRef;
        zznl app = ((zzic) serviceManager.a).n();

        zzaf statusUpdate = new zzaf(row.f, status.a, row.k);

        app.g();
        app.h();
        zzr params = app.w(true);
        app.u(new UploadStatusUpdate(app, params, statusUpdate));
        zzgu statusLogger = ((zzic) serviceManager.a).f;
        zzic.l(statusLogger);
        statusLogger.n.c("[sgtm] Updated status for row_id", row.f, status);

        // Wakes threads waiting for the upload status
        synchronized (atomicReference) {
            // The set and the notifyAll happen under the reference's monitor, so a waiter that
            // checks the value and waits while holding the same lock cannot miss the update.
            atomicReference.set(status);
            atomicReference.notifyAll();
        }
    }
}
