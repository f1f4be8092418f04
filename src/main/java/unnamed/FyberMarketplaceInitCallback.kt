/*
 * Carries on a Fyber banner load once the Fyber Marketplace SDK reports its init status. On a
 * status other than SUCCESSFULLY it turns the status into an error, logs it and fails the
 * adapter's load callback. On success it fills the adapter's fields: a new ad spot with a view
 * unit controller, a layout, the requested ad size and the adapter as request listener. It then
 * applies the mediation extras and requests an ad for spotId.
 */
package unnamed

import android.util.Log
import android.widget.RelativeLayout
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener.FyberInitStatus
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration

class FyberMarketplaceInitCallback(
    @JvmField val adapter: FyberBannerAd,
    @JvmField val adConfiguration: MediationBannerAdConfiguration,
    @JvmField val spotId: String
) : OnFyberMarketplaceInitializedListener {

    override fun onFyberMarketplaceInitialized(status: FyberInitStatus) {
        if (status != FyberInitStatus.SUCCESSFULLY) {
            val error = FyberErrors.initError(status)
            Log.w(FyberBannerAd.TAG, error.toString())
            adapter.loadCallback.onFailure(error)
        } else {
            adapter.bannerSpot = InneractiveAdSpotManager.get().createSpot()
            val adViewController = InneractiveAdViewUnitController()
            adapter.bannerSpot.addUnitController(adViewController)

            adapter.bannerLayout = RelativeLayout(adConfiguration.context)

            // The listener is set before requestAd so the adapter receives the result.
            adapter.bannerSpot.setRequestListener(adapter)

            adapter.adSize = adConfiguration.adSize

            // Extras are applied before the request is sent.
            FyberExtras.applyExtras(adConfiguration.mediationExtras)
            val request: InneractiveAdRequest = InneractiveAdRequest(spotId)
            adapter.bannerSpot.requestAd(request)

        }
    }
}
