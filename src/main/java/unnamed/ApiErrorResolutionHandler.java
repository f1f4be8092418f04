/*
 * Handler that acts only on message code 1; every other code is logged as a warning and dropped.
 * On code 1 it asks the availability object, through b, for a status for the stored application
 * context. For statuses 1, 2, 3 or 9 it gets an intent from a and passes the status and a pending
 * activity for that intent to f.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.PendingIntentCompat;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.gms.internal.base.zao;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ApiErrorResolutionHandler extends zao {
    public final GoogleApiAvailability availability;
    public final Context context;

    public ApiErrorResolutionHandler(GoogleApiAvailability googleApiAvailability, Context context) {
        // Looper.myLooper() is null on a thread without a looper, and a Handler cannot be built on
        // a null looper, so the main looper is used then.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper());
        this.availability = googleApiAvailability;
        // Keeps the application context rather than the caller's context, so a shorter-lived
        // context such as an activity is not held by the handler.
        this.context = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what != 1) {
            // The builder is sized as the 39-character prefix plus the digit count of what, e.g.
            // what=7 gives 39+1=40.
            int length = String.valueOf(what).length();
            Log.w("GoogleApiAvailability", new StringBuilder(length + 39).append("Don't know how to handle this message: ").append(what).toString());
            return;
        }
        int versionCode = GoogleApiAvailabilityLight.a;
        GoogleApiAvailability googleApiAvailability = this.availability;
        Context context = this.context;
        int status = googleApiAvailability.b(context, versionCode);
        AtomicBoolean atomicBoolean = GooglePlayServicesUtilLight.a;
        // Only statuses that the user can resolve get a notification
        if (status == 1 || status == 2 || status == 3 || status == 9) {
            Intent intent = googleApiAvailability.a(context, status, "n");
            // A null intent yields a null pending intent, so f is still called; the request code
            // is always 0.
            googleApiAvailability.f(context, status, intent == null ? null : PendingIntentCompat.getActivity(context, 0, intent, 134217728, false));
        }
    }
}
