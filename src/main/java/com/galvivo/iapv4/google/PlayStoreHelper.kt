/*
 * Wraps the Play Billing client for one activity, turning its callback APIs into suspend functions
 * that connect on demand, query product details and owned purchases, consume or acknowledge a
 * purchase found by product id, launch purchase flows and show in-app messages. getBillingClient
 * builds a single client lazily and caches it, and rebuilds it whenever it is closed, disconnected
 * or dropped after a failed connection. The query, lookup and purchase paths first check isReady
 * and isConnected and call awaitStartConnection if either fails. Purchase results from the
 * client's update listener go either to the one listener stored by purchaseFlow, which is cleared
 * after use, or, when none is pending, to purchaseUpdateListener. The activity must forward
 * onPause, onResume and onDestroy: onResume times out a pending purchase and onDestroy ends the
 * connection.
 */
package com.galvivo.iapv4.google

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.galvivo.logger.LoggerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * Takes the activity used to build the client, plus purchaseUpdateListener. That listener runs on
 * the main thread for purchase updates that no purchaseFlow call is waiting for, and when an
 * in-app message reports a subscription status update.
 */
class PlayStoreHelper(
    private val activity: Activity,
    private val purchaseUpdateListener: () -> Unit
) {
    /**
     * Cached client. Null means the next getBillingClient call builds a new one. It is set back to
     * null after ending the connection on disconnect, failed setup, a thrown error or onDestroy.
     */
    private var billingClient: BillingClient? = null
    /**
     * True only after onBillingSetupFinished returned OK. Together with isReady it decides whether
     * a caller reconnects before using the client.
     */
    private var isConnected = false
    /**
     * Holds true between onPause and onResume. The delayed timeout posted in onResume reads it and
     * does nothing if the activity is paused when the delay ends.
     */
    private var isPause = false

    /**
     * Every scope built from this context shares the one SupervisorJob, so a failure in one
     * launched coroutine does not cancel the others.
     */
    private val ioDispatcher = Dispatchers.IO + SupervisorJob()
    private val mainDispatcher = Dispatchers.Main

    /**
     * Single slot for the caller of the purchase flow in progress; a later OK launch overwrites
     * it. It is cleared after one delivery, either from the update listener or from the onResume
     * timeout.
     */
    private var purchaseListener: ((BillingResult, List<Purchase>?) -> Unit)? = null

    private fun getBillingClient(): BillingClient {
        // A closed or disconnected client cannot serve calls, so it is dropped and a new one is
        // built below.
        if (billingClient?.connectionState == BillingClient.ConnectionState.CLOSED ||
            billingClient?.connectionState == BillingClient.ConnectionState.DISCONNECTED
        ) {
            billingClient = null
        }

        billingClient?.let { return it }

        // The update listener hops to the IO scope, then to the main thread for delivery. Example:
        // an OK result with two purchases and a pending purchaseFlow listener calls that listener
        // with a new list of the two and clears the slot. With no pending listener, the two are
        // only logged and purchaseUpdateListener runs.
        return BillingClient.newBuilder(activity).enablePendingPurchases().setListener { billingResult, list ->
            CoroutineScope(ioDispatcher).launch {
                LoggerImpl.i("[HiveIAP] PlayStoreHelper billingResult: ${billingResult.responseCode} (${billingResult.debugMessage})")
                val responseCode = billingResult.responseCode
                purchaseListener?.let { purchaseListener ->
                    withContext(mainDispatcher) {
                        if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                            list.forEach { purchase ->
                                LoggerImpl.dL("[HiveIAP] PlayStoreHelper Billing State Updated $purchase")
                                LoggerImpl.dR("[HiveIAP] PlayStoreHelper Billing State Updated ")
                            }
                            // toList passes a new list rather than the client's own instance.
                            purchaseListener(billingResult, list.toList())
                        } else {
                            // A non-OK code, or OK with a null list, still reaches the waiting
                            // caller, with no purchases.
                            purchaseListener(billingResult, null)
                        }
                        // Cleared after one delivery so that later updates go to
                        // purchaseUpdateListener instead.
                        this@PlayStoreHelper.purchaseListener = null
                    }
                } ?: run {
                    // Reached when no purchaseFlow caller is waiting, including after a delivery
                    // cleared the slot. Purchases are only logged here, and purchaseUpdateListener
                    // runs on the main thread whatever the response code.
                    if (responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                        list.forEach { purchase ->
                            LoggerImpl.iL("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated : $purchase")
                            LoggerImpl.iR("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated")
                        }
                    }
                    withContext(mainDispatcher) {
                        purchaseUpdateListener()
                    }
                }
            }
        }.build().also { newClient ->
            billingClient = newClient
        }
    }

    /**
     * Returns details for the given ids of one product type. It returns null when reconnecting
     * fails, the response code is not OK or the client call throws. All ids go into a single query
     * with the same type.
     */
    private suspend fun queryProductDetailsAsync(
        productList: ArrayList<String>,
        productType: String
    ): List<ProductDetails>? {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper queryProductDetailsAsync ProductType: (${productType})")
        // Reconnects when the client is not ready or the setup flag is unset; on success the query
        // continues on the newly connected client.
        if (!getBillingClient().isReady || !isConnected) {
            if (!awaitStartConnection()) {
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryProductDetailsAsync reconnect failed")
                return null
            }
        }

        return suspendCancellableCoroutine { continuation ->
            val queryProductDetails = ArrayList<QueryProductDetailsParams.Product>()
            productList.forEach {
                val product = QueryProductDetailsParams.Product.newBuilder()
                product.setProductId(it)
                product.setProductType(productType)
                queryProductDetails.add(product.build())
            }

            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(queryProductDetails)
                .build()
            try {
                getBillingClient().queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailList ->
                    LoggerImpl.d("[HiveIAP] PlayStoreHelper queryProductDetailsAsync Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The isActive checks keep a late or repeated callback from resuming
                        // twice, which would throw, and from resuming a caller that was cancelled.
                        if (continuation.isActive) {
                            continuation.resume(productDetailList)
                        }
                    } else {
                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                    }
                }
            } catch (t: Throwable) {
                // An error thrown synchronously by the client call becomes a null result instead
                // of escaping the coroutine.
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryProductDetailsAsync exception: $t")
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            }
        }
    }

    /**
     * Returns the billing result paired with the purchases of the given type that the client
     * reports, with null purchases for any non-OK code. A failed reconnect yields a synthetic
     * SERVICE_UNAVAILABLE result without calling the client.
     */
    suspend fun queryPurchasesAsync(productType: String): Pair<BillingResult, List<Purchase>?> {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper queryPurchasesAsync")
        if (!getBillingClient().isReady || !isConnected) {
            if (!awaitStartConnection()) {
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryPurchasesAsync reconnect failed")
                val billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                    .setDebugMessage("PlayStoreHelper queryPurchasesAsync reconnect failed")
                    .build()
                return Pair(billingResult, null)
            }
        }

        return suspendCancellableCoroutine { continuation ->
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(productType)
                .build()
            getBillingClient().queryPurchasesAsync(queryPurchasesParams) { it, queryPurchases ->
                LoggerImpl.d("HiveIAP] PlayStoreHelper queryPurchasesAsync Result: ${it.responseCode} (${it.debugMessage})")
                if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (continuation.isActive) {
                        continuation.resume(Pair(it, queryPurchases))
                    }
                } else {
                    if (continuation.isActive) {
                        continuation.resume(Pair(it, null))
                    }
                }
            }
        }
    }

    /**
     * Finds a purchase whose first product id equals productId, trying current purchases first and
     * then the purchase history. It returns null when reconnecting fails, nothing matches or the
     * history call throws. The work runs in the IO scope, and the suspended caller is resumed from
     * there.
     */
    private suspend fun awaitFindPurchase(productId: String, productType: String): Purchase? {
        return suspendCancellableCoroutine { continuation ->
            LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase: $productId")
            // off the main thread
            CoroutineScope(ioDispatcher).launch {
                if (!getBillingClient().isReady || !isConnected) {
                    if (!awaitStartConnection()) {
                        LoggerImpl.e("[HiveIAP] PlayStoreHelper findPurchase reconnect failed")
                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                        return@launch
                    }
                }

                // 1st try queryPurchases
                runCatching {
                    // The surrounding runCatching absorbs errors here so the history query still
                    // runs. A match resumes with the purchase, and return@launch skips the history
                    // query.
                    val (_, queryPurchases) = queryPurchasesAsync(productType)

                    // Only products[0] is compared, so a purchase listing several products matches
                    // by its first one only.
                    queryPurchases?.firstOrNull { it?.products?.get(0) == productId }?.let {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase find on queryPurchases: $productId")
                        if (continuation.isActive) {
                            continuation.resume(it)
                        }
                        return@launch
                    }
                }

                // queryPurchases 에 없다면 queryPurchaseHistory 로 확인
                try {
                    // A matching history record is rebuilt into a Purchase from its original JSON
                    // and signature, so callers get the same type from either lookup. With no
                    // match, the callback resumes with null.
                    getBillingClient().queryPurchaseHistoryAsync(
                        QueryPurchaseHistoryParams.newBuilder()
                            .setProductType(productType)
                            .build()
                    ) { billingResult, purchaseHistoryRecordList ->
                        val purchaseHistoryRecord =
                            purchaseHistoryRecordList?.firstOrNull { it.products[0] == productId }
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase queryPurchaseHistoryAsync ${productType} type: (${purchaseHistoryRecord?.products?.get(0)})\n    ${purchaseHistoryRecord?.originalJson}")
                        val purchase =
                            purchaseHistoryRecord?.run { Purchase(originalJson, signature) }
                        if (continuation.isActive) {
                            continuation.resume(purchase)
                        }
                    }
                } catch (t: Throwable) {
                    LoggerImpl.w("[HiveIAP] PlayStoreHelper awaitFindPurchase queryPurchaseHistoryAsync exception: $t")
                    if (continuation.isActive) {
                        continuation.resume(null)
                    }
                }
            }
        }
    }

    /**
     * Connects the client on the main thread and resumes with true only when setup finishes OK. A
     * failed setup, a disconnect or a thrown error clears isConnected, ends the connection and
     * drops the client, so the next getBillingClient call builds a fresh one.
     */
    suspend fun awaitStartConnection(): Boolean {
        return suspendCancellableCoroutine { continuation ->
            LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitStartConnection")
            // on the main thread
            CoroutineScope(mainDispatcher).launch {
                try {
                    getBillingClient().startConnection(object : BillingClientStateListener {
                        // This can also fire long after setup succeeded. The flag and client are
                        // still reset, and the isActive check skips the already finished
                        // continuation.
                        override fun onBillingServiceDisconnected() {
                            LoggerImpl.w("[HiveIAP] PlayStoreHelper onBillingServiceDisconnected")
                            isConnected = false
                            billingClient?.endConnection()
                            billingClient = null
                            if (continuation.isActive) {
                                continuation.resume(false)
                            }
                        }

                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            LoggerImpl.d("[HiveIAP] PlayStoreHelper setup Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                // The feature checks only feed this log line and do not change the
                                // result.
                                LoggerImpl.d("[HiveIAP] PlayStoreHelper isSupported?\n" +
                                        "    PRODUCT_DETAILS : ${getBillingClient().isFeatureSupported("fff").responseCode == BillingClient.BillingResponseCode.OK}\n" +
                                        "    SUBSCRIPTIONS : ${getBillingClient().isFeatureSupported("subscriptions").responseCode == BillingClient.BillingResponseCode.OK}\n" +
                                        "    SUBSCRIPTIONS_UPDATE : ${getBillingClient().isFeatureSupported("subscriptionsUpdate").responseCode == BillingClient.BillingResponseCode.OK}\n" +
                                        "    PRICE_CHANGE_CONFIRMATION : ${getBillingClient().isFeatureSupported("priceChangeConfirmation").responseCode == BillingClient.BillingResponseCode.OK}\n" +
                                        "    IN_APP_MESSAGING : ${getBillingClient().isFeatureSupported("bbb").responseCode == BillingClient.BillingResponseCode.OK}\n")
                                // Set before resuming so the caller sees the connected state as
                                // soon as it continues.
                                isConnected = true
                                if (continuation.isActive) {
                                    continuation.resume(true)
                                }
                            } else {
                                LoggerImpl.e("[HiveIAP] PlayStoreHelper connecting failed")
                                isConnected = false
                                billingClient?.endConnection()
                                billingClient = null
                                if (continuation.isActive) {
                                    continuation.resume(false)
                                }
                            }
                        }
                    })
                } catch (t: Throwable) {
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper connecting exception : $t")
                    isConnected = false
                    billingClient?.endConnection()
                    billingClient = null
                    if (continuation.isActive) {
                        continuation.resume(false)
                    }
                }
            }
        }
    }

    /**
     * Queries with the in-app product type string.
     */
    suspend fun awaitQueryConsumableProductDetails(productList: ArrayList<String>): List<ProductDetails>? {
        return queryProductDetailsAsync(productList, "inapp")
    }

    /**
     * Queries with the subscription product type string.
     */
    suspend fun awaitQuerySubsProductDetails(productList: ArrayList<String>): List<ProductDetails>? {
        return queryProductDetailsAsync(productList, "subs")
    }

    /**
     * Looks up an owned in-app purchase for productId and consumes it by token, resuming with the
     * consume result and that purchase. When no purchase is found, the result is a synthetic
     * ITEM_NOT_OWNED with a null purchase.
     */
    suspend fun awaitConsumePurchase(productId: String): Pair<BillingResult, Purchase?> {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitConsumePurchase: ${productId}")
        return suspendCancellableCoroutine { continuation ->
            // off the main thread
            CoroutineScope(ioDispatcher).launch {
                val purchase = awaitFindPurchase(productId, "inapp")
                purchase?.let {
                    val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(it.purchaseToken).build()
                    // The lookup has already reconnected if needed, so consume runs on the current
                    // client without its own connection check. The token passed back to the
                    // callback is ignored and the purchase found earlier is returned.
                    getBillingClient().consumeAsync(consumeParams) { billingResult, purchaseToken ->
                        LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitConsumePurchase Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                        if (continuation.isActive) {
                            continuation.resume(Pair(billingResult, purchase))
                        }
                    }
                } ?: run {
                    val billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
                        .setDebugMessage("PlayStoreHelper awaitConsumePurchase item not owned: $productId")
                        .build()
                    if (continuation.isActive) {
                        continuation.resume(Pair(billingResult, null))
                    }
                }
            }
        }
    }

    /**
     * Follows the same pattern as awaitConsumePurchase, but looks up a subscription purchase and
     * acknowledges it instead of consuming it.
     */
    suspend fun awaitAcknowledgePurchase(productId: String): Pair<BillingResult, Purchase?> {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitAcknowledgePurchase: ${productId}")
        return suspendCancellableCoroutine { continuation ->
            // off the main thread
            CoroutineScope(ioDispatcher).launch {
                val purchase = awaitFindPurchase(productId, "subs")
                purchase?.let {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken)
                        .build()
                    getBillingClient().acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                        LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitAcknowledgePurchase Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                        if (continuation.isActive) {
                            continuation.resume(Pair(billingResult, purchase))
                        }
                    }
                } ?: run {
                    val billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
                        .setDebugMessage("PlayStoreHelper awaitAcknowledgePurchase item not owned: $productId")
                        .build()
                    if (continuation.isActive) {
                        continuation.resume(Pair(billingResult, null))
                    }
                }
            }
        }
    }

    /**
     * Only raises the flag read by the delayed check that onResume posts.
     */
    fun onPause() {
        isPause = true
    }

    /**
     * If a purchase flow is still waiting when the activity resumes, a check is posted on the main
     * looper for 5000 ms later. Example: resumed at 0 ms with a listener pending; at 5000 ms, with
     * no update delivered and the activity not paused, the listener gets an ERROR result and the
     * slot is cleared. If the update listener delivered first, the slot is empty and nothing
     * happens.
     */
    fun onResume() {
        isPause = false
        purchaseListener?.let {
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isPause) {
                    purchaseListener?.let { purchaseListener ->
                        val billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("PlayStoreHelper onResume purchase failed, timeout")
                            .build()
                        LoggerImpl.w("[HiveIAP] PlayStoreHelper onResume purchase failed, timeout")
                        purchaseListener(billingResult, null)
                        this@PlayStoreHelper.purchaseListener = null
                    }
                }
            }, 5000)
        }
    }

    /**
     * Runs on the main thread, like connection setup. After this, a later getBillingClient call
     * would build a new client.
     */
    fun onDestroy() {
        CoroutineScope(mainDispatcher).launch {
            billingClient?.endConnection()
            billingClient = null
        }
    }

    /**
     * Asks the client to show in-app messages of one category and reports codes to listener.
     * Synchronous failures map to negative values: FEATURE_NOT_SUPPORTED gives -2,
     * SERVICE_DISCONNECTED gives -1 and any other non-OK code gives -99. On OK, the listener is
     * called later from the message callback with that result's code. No connection check is made
     * first.
     */
    fun showInAppMessages(categoryId: Int, listener: ((Int) -> Unit)? = null) {
        // The labels for 2 and 3 are for the log only; categoryId goes into the params unchanged.
        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages(${
            when (categoryId) {
                2 -> "TRANSACTIONAL"
                3 -> "PROMOTIONAL"
                else -> categoryId.toString()
            }
        })")
        CoroutineScope(mainDispatcher).launch {
            val inAppMessageParams = InAppMessageParams.newBuilder()
                .addInAppMessageCategoryToShow(categoryId)
                .build()
            val responseCode =
                getBillingClient().showInAppMessages(activity, inAppMessageParams) { inAppMessageResult ->
                    when (inAppMessageResult.responseCode) {
                        0 -> {
                            LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages NO_ACTION_NEEDED")
                        }

                        // A subscription status update also runs purchaseUpdateListener before
                        // listener receives code 1.
                        1 -> {
                            LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages SUBSCRIPTION_STATUS_UPDATED")
                            purchaseUpdateListener()
                        }

                        2 -> {
                            LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages NAVIGATE_TO_DEV_APP_STORE")
                        }

                        else -> {
                            LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages ${inAppMessageResult.responseCode}")
                        }
                    }
                    listener?.invoke(inAppMessageResult.responseCode)
                }

            when (responseCode.responseCode) {
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages FEATURE_NOT_SUPPORTED")
                    listener?.invoke(-2)
                }

                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                    LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages SERVICE_DISCONNECTED")
                    listener?.invoke(-1)
                }

                // Nothing is reported here, because the message callback above invokes the
                // listener.
                BillingClient.BillingResponseCode.OK -> {

                }

                else -> {
                    LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages BillingResponseCode Error(${responseCode.responseCode})")
                    listener?.invoke(-99)
                }
            }
        }
    }

    /**
     * Launches the billing flow for one product and routes a result to listener. The listener gets
     * a synthetic SERVICE_UNAVAILABLE if reconnecting fails, the launch result if it is not OK, or
     * BILLING_UNAVAILABLE if launching throws. After an OK launch, the outcome comes through the
     * update listener or the onResume timeout. Preparation runs in the IO scope and the launch
     * itself on the main thread.
     */
    fun purchaseFlow(
        activity: Activity,
        productDetails: ProductDetails,
        offerToken: String?,
        oldPurchase: Purchase?,
        obfuscatedAccountId: String?,
        listener: (BillingResult, List<Purchase>?) -> Unit
    ) {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper purchaseFlow: $productDetails\n    offerToken: ${offerToken}\n    oldPurchase: $oldPurchase")
        CoroutineScope(ioDispatcher).launch {
            if (!getBillingClient().isReady || !isConnected) {
                if (!awaitStartConnection()) {
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper purchaseFlow reconnect failed")
                    val billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                        .setDebugMessage("PlayStoreHelper purchaseFlow reconnect failed")
                        .build()
                    // This path calls listener from the IO scope rather than the main thread.
                    listener(billingResult, null)
                    return@launch
                }
            }

            val productParamsList = BillingFlowParams.newBuilder()
            val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            productParams.setProductDetails(productDetails)
            // Only subscriptions carry an offer token. Example: a null or blank offerToken uses
            // the first subscription offer's token, or an empty string when the product has no
            // offers; any other value is used as given.
            if (productDetails.productType == "subs") { //ProductType.SUBS
                productParams.setOfferToken(
                    if (offerToken.isNullOrBlank()) {
                        productDetails.subscriptionOfferDetails?.get(0)?.offerToken ?: ""
                    } else {
                        offerToken
                    }
                )
                // The personalized-offer flag is set only on this subscription path.
                productParamsList.setIsOfferPersonalized(true)
            }
            productParamsList.setProductDetailsParamsList(listOf(productParams.build()))

            // Given an old purchase, the flow carries subscription update params built from that
            // purchase's token; without one, it is a plain purchase.
            oldPurchase?.let {
                val subscriptionUpdateParams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .b(it.purchaseToken)
                    .f(1)
                    .build()
                productParamsList.setSubscriptionUpdateParams(subscriptionUpdateParams)
            }

            // The account id is attached only when provided.
            obfuscatedAccountId?.let {
                productParamsList.setObfuscatedAccountId(it)
            }

            val flowParams = productParamsList.build()

            // launchBillingFlow is called on the main thread with the activity passed to this
            // method, not the constructor's.
            withContext(mainDispatcher) {
                try {
                    val billingResult = getBillingClient().launchBillingFlow(activity, flowParams)
                    LoggerImpl.d("HiveIAP] PlayStoreHelper purchaseFlow launchBillingFlow Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Only an OK launch stores the listener, replacing any listener still
                        // waiting; the final outcome arrives later through the update listener or
                        // the timeout.
                        purchaseListener = listener
                    } else {
                        listener(billingResult, null)
                    }
                } catch (t: Throwable) {
                    // A thrown launch error is reported right away as BILLING_UNAVAILABLE, and no
                    // listener is stored.
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper purchaseFlow launchBillingFlow exception: $t")
                    val billingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)
                        .setDebugMessage("PlayStoreHelper purchaseFlow launchBillingFlow exception")
                        .build()
                    listener(billingResult, null)
                }
            }
        }
    }
}
