/*
 * Runnable carrying a kind code and up to three arguments, dispatched on run to one of five
 * actions. Kind 0 writes a custom key and value into the metadata of a crash reporter's
 * controller. Kinds 1 to 3 and the default cast the arguments and forward them to static calls.
 * The second constructor fixes kind 2 for a Unity Ads initialization error and its message.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

import com.facebook.login.LoginClient;
import com.facebook.login.NativeAppLoginMethodHandler;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.properties.SdkProperties;

public final class DeferredCallbackRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object third;
    public final Object second;

    /**
     * Kind comes last here, and the three objects land in first, second and third in the order
     * given.
     */
    public DeferredCallbackRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * The error goes to third and the message to second, matching how case 2 casts them when run.
     */
    public DeferredCallbackRunnable(IUnityAdsInitializationListener iUnityAdsInitializationListener, UnityAds.UnityAdsInitializationError unityAdsInitializationError, String str) {
        this.kind = 2;
        this.first = iUnityAdsInitializationListener;
        this.third = unityAdsInitializationError;
        this.second = str;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                CrashReporter reporter = (CrashReporter) first;
                String key = (String) second;
                String value = (String) third;
                // The controller is read when run, not at construction, so the key goes into
                // whatever metadata the controller holds at that moment.
                CrashReportController controller = reporter.controller;
                try {
                    controller.metadata.customKeys.set(key, value);
                    return;
                } catch (IllegalArgumentException e) {
                    Context applicationContext = controller.applicationContext;
                    // Debuggable apps rethrow instead of ignoring the bad key
                    if (applicationContext == null || (applicationContext.getApplicationInfo().flags & 2) == 0) {
                        Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null);
                        return;
                    }
                    throw e;
                }
            case 1:
                // Here the order is third, second, first, which is the reverse of the field order.
                OfflineLicenseHelper.a((LicenseResultHolder) third, (DrmSession) second, (OfflineLicenseHelper) first);
                return;
            case 2:
                SdkProperties.a((IUnityAdsInitializationListener) first, (UnityAds.UnityAdsInitializationError) third, (String) second);
                return;
            case 3:
                // Third must be a Throwable here, or the cast fails when run.
                UnityAds.a((IUnityAdsShowListener) first, (String) second, (Throwable) third);
                return;
            default:
                NativeAppLoginMethodHandler.a((NativeAppLoginMethodHandler) first, (LoginClient.Request) second, (Bundle) third);
                return;
        }
    }
}
