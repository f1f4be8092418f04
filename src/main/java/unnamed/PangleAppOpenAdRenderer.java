/*
 * Adapts a Pangle app-open ad to the Google mediation app-open interface. The constructor stores
 * the load callback, configuration and helper. showAd installs an interaction listener that
 * forwards the show, click and dismiss events to adCallback, then shows pangleAd.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;

public final class PangleAppOpenAdRenderer implements MediationAppOpenAd {

    public final AppOpenAdHelper adHelper;
    public final AppOpenAdConfig adConfiguration;
    public final MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> loadCallback;
    /**
     * Events are forwarded only while this is non-null; each listener method checks it at the
     * moment the event arrives.
     */
    public MediationAppOpenAdCallback adCallback;
    /**
     * showAd dereferences this without a check, so it must be set before showAd is called.
     */
    public PAGAppOpenAd pangleAd;

    public PangleAppOpenAdRenderer(@NonNull MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> loadCallback, @NonNull com.google.ads.mediation.pangle.a pangleSdkFactory, @NonNull AppOpenAdConfig adConfiguration, @NonNull AppOpenAdHelper adHelper) {
        this.loadCallback = loadCallback;
        this.adConfiguration = adConfiguration;
        this.adHelper = adHelper;
    }

    @Override
    public final void showAd(@NonNull Context context) {
        // The listener is set before show, so events raised during or after showing reach it.
        pangleAd.setAdInteractionListener(new PAGAppOpenAdInteractionListener() {
            @Override
            public void onAdShowed() {
                // A show event reports the ad as opened and then records an impression, in that
                // order.
                if (adCallback != null) {
                    adCallback.onAdOpened();
                    adCallback.reportAdImpression();
                }
            }

            @Override
            public void onAdClicked() {
                if (adCallback != null) {
                    adCallback.reportAdClicked();
                }
            }

            @Override
            public void onAdDismissed() {
                if (adCallback != null) {
                    adCallback.onAdClosed();
                }
            }
        });
        // Only an Activity context is passed to show; any other context leads to show(null).
        if (context instanceof Activity) {
            pangleAd.show((Activity) context);
        } else {
            pangleAd.show(null);
        }
    }
}
