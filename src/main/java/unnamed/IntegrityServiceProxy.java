/*
 * Client-side binder proxy that sends integrity requests to a remote service. Both methods build
 * the same parcel: the interface token, then the int 1 that AIDL writes before a non-null
 * parcelable, then the bundle and the callback binder. They differ only in the transaction code, 2
 * for warm-up and 3 for a token request. Results come back through the callback rather than a
 * reply parcel.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class IntegrityServiceProxy implements IntegrityService, IInterface {

    public final IBinder remote;

    public IntegrityServiceProxy(final IBinder binder) {
        this.remote = binder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final void warmUpIntegrity(final Bundle bundle, final WarmUpCallback listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.play.core.integrity.protocol.IExpressIntegrityService");
        int protocolVersion = ParcelCodec.version;
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
        data.writeStrongBinder(listener);
        try {
            // Flag 1 is IBinder.FLAG_ONEWAY, so transact returns without waiting and no reply
            // parcel is passed.
            this.remote.transact(2, data, null, 1);
        } finally {
            // The parcel is recycled even when transact throws.
            data.recycle();
        }
    }

    @Override
    public final void requestIntegrityToken(final Bundle bundle, final IntegrityTokenCallback listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.play.core.integrity.protocol.IExpressIntegrityService");
        int protocolVersion = ParcelCodec.version;
        data.writeInt(1);
        bundle.writeToParcel(data, 0);
        data.writeStrongBinder(listener);
        try {
            this.remote.transact(3, data, null, 1);
        } finally {
            data.recycle();
        }
    }
}
