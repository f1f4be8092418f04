// Stand-in for the ONE store in-app purchase SDK (vendor repository only): its callbacks.
package com.gaa.sdk.iap

/**
 * Callbacks through which PurchaseClient answers; all but onServiceDisconnected carry an
 * IapResult.
 */
fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(iapResult: IapResult, purchases: List<PurchaseData>?)
}

fun interface IapResultListener {
    fun onResponse(iapResult: IapResult)
}

interface PurchaseClientStateListener {
    fun onSetupFinished(iapResult: IapResult)
    fun onServiceDisconnected()
}

interface StoreInfoListener {
    fun onStoreInfoResponse(result: IapResult, storeCode: String?)
}

interface QueryPurchasesListener {
    fun onPurchasesResponse(iapResult: IapResult, purchases: List<PurchaseData>?)
}

interface ConsumeListener {
    fun onConsumeResponse(iapResult: IapResult, purchaseData: PurchaseData?)
}

interface AcknowledgeListener {
    fun onAcknowledgeResponse(iapResult: IapResult, purchaseData: PurchaseData?)
}

interface ProductDetailsListener {
    fun onProductDetailsResponse(result: IapResult, skuDetailList: List<ProductDetail>?)
}
