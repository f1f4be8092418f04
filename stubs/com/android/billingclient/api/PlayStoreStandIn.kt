// Stand-in for the Play Store's billing service on the device, which the served Play Billing
// library talks to: a store where nothing is paid. It sells the Google market's products of the
// server stand-in's catalogue (stubs/standin/server/iap_catalogue.json) at the catalogue's prices
// and nothing else; a billing flow ends with the user cancelling; nothing is owned, so consuming or
// acknowledging a purchase is refused as not owned; the billing config gives the device's country.
// It stands in the library's package to build the library's records from JSON, as the library
// builds them from the store's answers. The start and the tests put it in the place of the client
// that BillingClient.Builder.build() makes (src/test: ShadowBillingClientBuilder).
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ConnectionState
import org.json.JSONArray
import org.json.JSONObject
import standin.server.IapEndpoints

class PlayStoreStandIn(private val context: Context, private val purchasesUpdated: PurchasesUpdatedListener?) : BillingClient() {
    private val main = Handler(Looper.getMainLooper())
    private var state = ConnectionState.DISCONNECTED

    private fun result(code: Int, message: String = "") = BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build()

    /** The catalogue's products of the Google market (market id 2), as the store's product details of [type]. */
    private fun sold(type: String): List<ProductDetails> {
        return IapEndpoints.products().filter {
            it.getInt("market_id") == 2 && (if (it.getString("product_type") == "subscription") ProductType.SUBS else ProductType.INAPP) == type
        }.map {
            val price = JSONObject().put("priceAmountMicros", Math.round(it.getDouble("price") * 1_000_000))
                .put("priceCurrencyCode", it.getString("currency")).put("formattedPrice", it.getString("display_price"))
            val pid = it.getString("market_pid")
            ProductDetails(JSONObject().put("productId", pid).put("type", type).put("title", it.getString("title"))
                .put("name", it.getString("title")).put("description", it.getString("description")).apply {
                    if (type == ProductType.SUBS) {
                        put("subscriptionOfferDetails", JSONArray().put(JSONObject().put("offerIdToken", "offer-$pid").put("pricingPhases", JSONArray().put(price))))
                    } else {
                        put("oneTimePurchaseOfferDetails", price.put("offerIdToken", "offer-$pid"))
                    }
                }.toString())
        }
    }

    override fun getConnectionState() = state

    override fun isReady() = state == ConnectionState.CONNECTED

    override fun startConnection(listener: BillingClientStateListener) {
        state = ConnectionState.CONNECTED
        main.post { listener.onBillingSetupFinished(result(BillingResponseCode.OK)) }
    }

    override fun endConnection() {
        state = ConnectionState.CLOSED
    }

    override fun isFeatureSupported(feature: String) = result(
        if (feature == FeatureType.PRICE_CHANGE_CONFIRMATION) BillingResponseCode.FEATURE_NOT_SUPPORTED else BillingResponseCode.OK)

    /** The params hold their products (id zza, type zzb) as zza in this version of the library. */
    override fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val details = (params.zza() as List<QueryProductDetailsParams.Product>).flatMap { product ->
            sold(product.zzb()).filter { it.productId == product.zza() }
        }
        main.post { listener.onProductDetailsResponse(result(BillingResponseCode.OK), QueryProductDetailsResult.create(details, emptyList())) }
    }

    /** Nothing is paid here, so nothing is owned. */
    override fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        main.post { listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), emptyList()) }
    }

    /** The flow opens and the user cancels: purchases-updated gets USER_CANCELED and no purchase. */
    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) return result(BillingResponseCode.SERVICE_DISCONNECTED)
        main.post { purchasesUpdated?.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The user canceled the purchase."), null) }
        return result(BillingResponseCode.OK)
    }

    override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        main.post { listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Not owned: ${params.purchaseToken}"), params.purchaseToken) }
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        main.post { listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "Not owned: ${params.purchaseToken}")) }
    }

    override fun getBillingConfigAsync(params: GetBillingConfigParams, listener: BillingConfigResponseListener) {
        val country = context.resources.configuration.locales[0].country
        main.post { listener.onBillingConfigResponse(result(BillingResponseCode.OK), BillingConfig(JSONObject().put("countryCode", country).toString())) }
    }

    /** No purchase, so no message to show. */
    override fun showInAppMessages(activity: Activity, params: InAppMessageParams, listener: InAppMessageResponseListener): BillingResult {
        main.post { listener.onInAppMessageResponse(InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null)) }
        return result(BillingResponseCode.OK)
    }

    // Alternative billing and external offers: not offered by this store.
    private val notOffered get() = result(BillingResponseCode.FEATURE_NOT_SUPPORTED)
    override fun isAlternativeBillingOnlyAvailableAsync(listener: AlternativeBillingOnlyAvailabilityListener) = listener.onAlternativeBillingOnlyAvailabilityResponse(notOffered)
    override fun createAlternativeBillingOnlyReportingDetailsAsync(listener: AlternativeBillingOnlyReportingDetailsListener) = listener.onAlternativeBillingOnlyTokenResponse(notOffered, null)
    override fun showAlternativeBillingOnlyInformationDialog(activity: Activity, listener: AlternativeBillingOnlyInformationDialogListener) = notOffered
    override fun isExternalOfferAvailableAsync(listener: ExternalOfferAvailabilityListener) = listener.onExternalOfferAvailabilityResponse(notOffered)
    override fun createExternalOfferReportingDetailsAsync(listener: ExternalOfferReportingDetailsListener) = listener.onExternalOfferReportingDetailsResponse(notOffered, null)
    override fun showExternalOfferInformationDialog(activity: Activity, listener: ExternalOfferInformationDialogListener) = notOffered
}
