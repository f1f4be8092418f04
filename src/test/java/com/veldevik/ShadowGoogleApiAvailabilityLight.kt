package com.veldevik

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Play services' availability check on the host's device: once their package is installed they are
 * there, as Google's signature on it, which the check verifies, can't be had here; without it the
 * check answers as it does. The start's device has none (with them, Play services' location client
 * would wait for its service forever); a test installs them. robolectric.properties registers it
 * for the start and the tests.
 */
@Implements(GoogleApiAvailabilityLight::class, isInAndroidSdk = false)
class ShadowGoogleApiAvailabilityLight {
    @RealObject
    private lateinit var availability: GoogleApiAvailabilityLight

    @Implementation
    protected fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = try {
        context.packageManager.getPackageInfo(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_PACKAGE, 0)
        ConnectionResult.SUCCESS
    } catch (e: PackageManager.NameNotFoundException) {
        reflector(Check::class.java, availability).isGooglePlayServicesAvailable(context, minApkVersion)
    }

    @ForType(GoogleApiAvailabilityLight::class)
    private interface Check {
        @Direct
        fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int
    }
}
