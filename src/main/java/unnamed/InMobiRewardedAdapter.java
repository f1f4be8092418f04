/*
 * Two-step rewarded ad flow: initializeAndLoad checks the placement id and "accountid" from the
 * server parameters, then asks the InMobi initializer to start with that account id. Success calls
 * loadAd, and failure is logged and sent to the load callback. loadInterstitial prepares the
 * wrapped InMobiInterstitial with extras built from "c_admob" and the mediation extras, plus empty
 * keywords, before calling load.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.ads.mediation.inmobi.InMobiMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.inmobi.ads.InMobiInterstitial;

/**
 * Loads rewarded ads through the InMobi SDK.
 */
public final class InMobiRewardedAdapter extends InMobiRewardedBase {

    public InMobiRewardedAdapter(@NonNull MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback, @NonNull com.google.ads.mediation.inmobi.a pool, @NonNull InMobiObjectFactory initializer) {
        super(callback, pool, initializer);
    }

    @Override
    public final void loadInterstitial(@NonNull InMobiInterstitialHolder inMobiInterstitial,
                     @NonNull MediationRewardedAdConfiguration adConfiguration) {
        Context context = adConfiguration.getContext();
        Bundle mediationExtras = adConfiguration.getMediationExtras();
        InMobiExtrasBuilder config = InMobiExtrasBuilder.build(context,
                "c_admob", mediationExtras);
        // The holder's ad field is cast to InMobiInterstitial; any other type throws
        // ClassCastException.
        InMobiInterstitial inmobiInterstitial = (InMobiInterstitial) inMobiInterstitial.ad;
        inmobiInterstitial.setExtras(config.extras);
        inmobiInterstitial.setKeywords("");
        // Extras and keywords are set before load() so the request carries them.
        inmobiInterstitial.load();
    }

    public final void initializeAndLoad(@NonNull MediationRewardedAdConfiguration mediationRewardedAdConfiguration) {
        final Context context = mediationRewardedAdConfiguration.getContext();
        final MediationRewardedAdConfiguration configuration
                = mediationRewardedAdConfiguration;
        Bundle serverParameters = configuration.getServerParameters();

        String accountId = serverParameters.getString("accountid");
        // validate returns null when both values pass; any error ends the call here, before the
        // initializer is asked to do anything.
        AdError adError = InMobiParams.validate(InMobiParams.placementIdFrom(serverParameters),
                accountId);

        if (adError != null) {
            loadCallback.onFailure(adError);
            return;
        }

        com.google.ads.mediation.inmobi.a.a_2 mediationWrapperListener =
                new com.google.ads.mediation.inmobi.a.a_2() {
                    @Override
                    public void a() {
                        // Runs only after initialization reports success, reusing the context and
                        // configuration captured from this call.
                        InMobiRewardedAdapter.this.loadAd(context, configuration);
                    }
                    @Override
                    public void b(@NonNull AdError error) {
                        Log.w(InMobiMediationAdapter.TAG, error.toString());
                        MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> callback = InMobiRewardedAdapter.this.loadCallback;
                        // On this path the failure report is skipped when loadCallback is null.
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                    }
                };
        // No load is started here directly; loadAd runs only when the initializer calls the
        // listener's a().
        initializer.a(context, accountId, mediationWrapperListener);
    }
}
