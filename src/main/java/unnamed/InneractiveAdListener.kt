/*
 * Forwards native ad events from the spot to the adapter's nativeAdCallback. Any event is silently
 * dropped while that callback is null.
 */
package unnamed

import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.NativeAdEventsListener

/**
 * Handles Inneractive ad events by passing them to the Mediation SDK.
 */
class InneractiveAdListener(private val adapter: InneractiveAdapter) : NativeAdEventsListener() {
    /**
     * Written as an expression body, so the elvis yields Unit when no callback is set.
     */
    override fun onAdWillOpenExternalApp(inneractiveAdSpot: InneractiveAdSpot) =
        adapter.nativeAdCallback?.onAdLeftApplication() ?: Unit

    /**
     * A click is reported first and then signalled as the ad opening. An impression does the same
     * two steps in reverse order.
     */
    override fun onAdClicked(inneractiveAdSpot: InneractiveAdSpot) {
        adapter.nativeAdCallback?.reportAdClicked()
        adapter.nativeAdCallback?.onAdOpened()
    }

    override fun onAdImpression(inneractiveAdSpot: InneractiveAdSpot) {
        adapter.nativeAdCallback?.onAdOpened()
        adapter.nativeAdCallback?.reportAdImpression()
    }

    override fun onAdWillCloseInternalBrowser(inneractiveAdSpot: InneractiveAdSpot) {
    }
}
