/*
 * Object that plays one of two roles depending on what callback holds. As a RemoteCall it sends a
 * request to the Play Games shortcuts service; as an OnCompleteListener it starts the Intent the
 * finished task yields. Each role casts callback to its own type, zzkk or
 * PlayGamesAppShortcutsActivity, so a single instance serves only one role.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.games.internal.v2.appshortcuts.PlayGamesAppShortcutsActivity;
import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzbn;
import com.google.android.gms.internal.measurement.zzkk;
import com.google.android.gms.internal.measurement.zzkt;
import com.google.android.gms.internal.measurement.zzku;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ShortcutsCallback implements RemoteCall, OnCompleteListener {

    public final Object callback;

    public ShortcutsCallback(Object callback) {
        this.callback = callback;
    }

    @Override
    public final void b(final Api.AnyClient anyClient, final TaskCompletionSource taskCompletionSource) throws RemoteException {
        zzbl service = (zzkt) ((zzku) anyClient).getService();
        // The completion source travels with the result callback, which zbn.c writes into the
        // outgoing parcel.
        IntentResultCallback resultCallback = new IntentResultCallback((zzkk) callback, taskCompletionSource);
        Parcel parcel = service.w1();
        zzbn.c(parcel, resultCallback);
        // The parcel obtained from w1 is sent through x1 with code 27.
        service.x1(27, parcel);
    }

    @Override
    public final void onComplete(final Task task) {
        Activity activity = (PlayGamesAppShortcutsActivity) callback;
        // On failure the error is logged and the activity finishes instead of waiting.
        if(!task.isSuccessful()) {
            Log.e("PGShortcutsActivity", "Failed to access intent.", task.getException());
            activity.finish();
            return;
        }
        // The result comes back to the activity's onActivityResult with request code 1005000000.
        activity.startActivityForResult((Intent) task.getResult(), 1005000000);
    }
}
