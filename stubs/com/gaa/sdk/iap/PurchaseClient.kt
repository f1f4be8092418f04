// Stand-in for the ONE store in-app purchase SDK (vendor repository only). There is no ONE store
// on this device: the connection never sets up and every request answers "service unavailable",
// so nothing is ever paid or owned.
package com.gaa.sdk.iap

import android.app.Activity
import android.content.Context

class PurchaseClient private constructor() {
    private val unavailable = IapResult.newBuilder()
        .setResponseCode(IapResult.RESULT_SERVICE_UNAVAILABLE).setMessage("ONE store not installed").build()

    fun startConnection(listener: PurchaseClientStateListener) = listener.onSetupFinished(unavailable)
    fun endConnection() {}
    fun getStoreInfoAsync(listener: StoreInfoListener) = listener.onStoreInfoResponse(unavailable, null)
    fun queryPurchasesAsync(productType: String, listener: QueryPurchasesListener) = listener.onPurchasesResponse(unavailable, null)
    fun queryProductDetailsAsync(params: ProductDetailsParams, listener: ProductDetailsListener) = listener.onProductDetailsResponse(unavailable, null)
    fun consumeAsync(params: ConsumeParams, listener: ConsumeListener) = listener.onConsumeResponse(unavailable, null)
    fun acknowledgeAsync(params: AcknowledgeParams, listener: AcknowledgeListener) = listener.onAcknowledgeResponse(unavailable, null)
    fun launchPurchaseFlow(activity: Activity, params: PurchaseFlowParams): IapResult = unavailable
    fun launchUpdateOrInstallFlow(activity: Activity, listener: IapResultListener) = listener.onResponse(unavailable)

    class Builder {
        fun setBase64PublicKey(key: String?) = this
        fun setListener(listener: PurchasesUpdatedListener) = this
        fun build() = PurchaseClient()
    }

    companion object {
        @JvmStatic fun newBuilder(context: Context) = Builder()
    }
}
