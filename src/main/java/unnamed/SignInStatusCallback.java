/*
 * Sign-in callback: when M0 delivers a Status, it is stored unchanged in the captured
 * StatusResultHolder, which holds the result.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.internal.zba;
import com.google.android.gms.common.api.Status;

public final class SignInStatusCallback extends zba {
    public final StatusResultHolder resultHolder;

    public SignInStatusCallback(StatusResultHolder statusResultHolder) {
        this.resultHolder = statusResultHolder;
    }

    @Override
    public final void M0(Status status) throws RemoteException {
        this.resultHolder.setResult(status);
    }
}
