/*
 * Sends a cloud-messaging register request to the bound service over a raw binder transaction.
 * When b is invoked with the client, it stamps the app's own version code onto the request, builds
 * call metadata, writes an interface token, a callback binder, the request and the metadata into a
 * parcel, and transacts it. The result comes back later through the callback binder, which holds
 * the task source, not through this method.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.cloudmessaging.RegisterRequest;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.ComplianceOptions;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.wrappers.Wrappers;
import com.google.android.gms.internal.cloudmessaging.zza;
import com.google.android.gms.internal.cloudmessaging.zzc;
import com.google.android.gms.internal.cloudmessaging.zzd;
import com.google.android.gms.internal.cloudmessaging.zze;
import com.google.android.gms.internal.cloudmessaging.zzm;
import com.google.android.gms.internal.cloudmessaging.zzn;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class RegisterRemoteCall
        implements RemoteCall {
    public final zzm serviceHolder;
    public final RegisterRequest registerRequest;

    public RegisterRemoteCall(zzm holder, RegisterRequest registerRequest) {
        this.serviceHolder = holder;
        this.registerRequest = registerRequest;
    }

    @Override 
    public final void b(Api.AnyClient anyClient, TaskCompletionSource source) 
        throws RemoteException {
        BaseGmsClient client = (zzd) anyClient;
        zzm holder;
        // The callback receives both the holder and the task source; this is the only place the
        // source is handed on.
        RegisterResultBinder callback = new RegisterResultBinder(holder = this.serviceHolder, source);
        Context context = holder.a;
        // Stays 0 when the package manager cannot find this app's package, so the request then
        // carries version 0.
        int version = 0;
        try {
            version = Wrappers.a(context).b(0, context.getPackageName()).versionCode;
        } catch (PackageManager.NameNotFoundException unused) {
        }
        RegisterRequest request = this.registerRequest;
        // Mutates the shared request object before it is written, so the stamped version travels
        // in the parcel.
        request.k = version;
        zza service = (zze) client.getService();
        int serviceMarker = zzn.a;
        Parcelable.Creator<ComplianceOptions> complianceCreator = ComplianceOptions.CREATOR;
        new ComplianceOptions.Builder();
        // Compliance options are wrapped in metadata, then copied into a second builder that also
        // sets its b flag to true; only that final copy is sent.
        ComplianceOptions compliance = new ComplianceOptions(-1, -1, 0, true);
        Parcelable.Creator<ApiMetadata> apiMetadata = ApiMetadata.CREATOR;
        ApiMetadata.Builder builder = new ApiMetadata.Builder();
        builder.a = compliance;
        ApiMetadata metadata = builder.a();
        ApiMetadata.Builder copyBuilder = new ApiMetadata.Builder();
        copyBuilder.a = metadata.f;
        copyBuilder.c = metadata.h;
        copyBuilder.b = true;
        ApiMetadata finalMetadata = copyBuilder.a();
        Parcel parcel0 = Parcel.obtain();
        parcel0.writeInterfaceToken("com.google.android.gms.cloudmessaging.internal.ICloudMessagingService");
        int parcelMarker = zzc.a;
        parcel0.writeStrongBinder(callback);
        // Each 1 marks the following parcelable as present, in the usual AIDL layout for non-null
        // arguments.
        parcel0.writeInt(1);
        request.writeToParcel(parcel0, 0);
        parcel0.writeInt(1);
        finalMetadata.writeToParcel(parcel0, 0);
        Parcel parcel2 = Parcel.obtain();
        try {
            // Transaction code 1 on the service binder; readException rethrows any exception the
            // service reported, and the finally block recycles both parcels even then.
            service.a.transact(1, parcel0, parcel2, 0);
            parcel2.readException();
        } finally {
            parcel0.recycle();
            parcel2.recycle();
        }
    }
}
