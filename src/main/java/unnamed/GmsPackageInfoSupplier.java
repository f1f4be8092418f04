/*
 * Supplier that uses the owner's context to look up the Google Play services package. It returns
 * the ApplicationInfo wrapped in a PresentValue, or AbsentValue.INSTANCE when the package manager
 * reports the package is not found.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.internal.measurement.zzlj;
import com.google.android.gms.internal.measurement.zzlk;

import java.util.Objects;

public final class GmsPackageInfoSupplier implements BitmapLoaderFactory {
    public final zzlj owner;
    
    @Override
    public final Object get() {
        Context applicationContext = this.owner.a;
        Object ignored = zzlk.j;
        try {
            // Flags 0 request no extra metadata. Only NameNotFoundException is caught, so any
            // other failure propagates to the caller.
            ApplicationInfo applicationInfo = applicationContext.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            return new PresentValue<Object>(Objects.requireNonNull(applicationInfo));
        }
        catch (PackageManager.NameNotFoundException ex) {
            return AbsentValue.INSTANCE;
        }
    }
    
    public GmsPackageInfoSupplier(final zzlj owner) {
        super();
        this.owner = owner;
    }
}
