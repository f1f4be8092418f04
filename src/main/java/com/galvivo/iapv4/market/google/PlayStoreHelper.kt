/*
 * Wraps the Play Billing Library client for one activity: it builds and reconnects a BillingClient
 * on demand, queries product details and owned purchases, launches purchase flows, consumes or
 * acknowledges purchases, and shows in-app messages. Callback APIs become suspend functions
 * through suspendCancellableCoroutine, and most entry points check both client.isReady and
 * isConnected, calling awaitStartConnection when either is false. Purchase updates all arrive
 * through the one listener installed in getBillingClient. After a successful launch, purchaseFlow
 * stores a PurchaseFlowListener, and that listener sends a matching update to the caller and any
 * other update to iapUpdatedListener. onPause and onResume track visibility so a flow left pending
 * after the user returns can be failed by a timeout.
 */
package com.galvivo.iapv4.market.google

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageResult
import com.galvivo.logger.LoggerImpl
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The activity is used to build the client and to show in-app messages. iapUpdatedListener is the
 * catch-all for purchase changes not tied to a pending flow, and it also fires when an in-app
 * message reports a subscription status update.
 */
class PlayStoreHelper constructor(private val activity: Activity, private val iapUpdatedListener: () -> Unit) {
    private val mainDispatcher = Dispatchers.Main
    /**
     * Each CoroutineScope(ioDispatcher) created in this class shares this one SupervisorJob, so a
     * coroutine that fails does not cancel the other IO work started here.
     */
    private val ioDispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
    // region Billing Client
    private var billingClient: BillingClient? = null
    /**
     * Set to true only when setup finishes with OK. It is cleared on setup failure, disconnect or
     * exception, and callers require both this flag and client.isReady before they skip
     * reconnecting.
     */
    private var isConnected = false

    /**
     * Read only by the delayed timeout check posted in onResume.
     */
    private var isPause = false

    /**
     * Holds what a later purchase update must match (the product and the account id given to
     * purchaseFlow), plus the callback that receives the outcome.
     */
    class PurchaseFlowListener(val productDetail: ProductDetails, val obfuscatedAccountId: String?, val outerListener: (BillingResult, Purchase?) -> Unit)
    /**
     * At most one flow is pending. It is cleared once a result is delivered, and a new successful
     * purchaseFlow launch overwrites it.
     */
    private var purchaseListener: PurchaseFlowListener? = null

    /**
     * Returns the cached client unless its state is CLOSED or DISCONNECTED, in which case a new
     * client is built and cached. The client is not connected here; callers go through
     * awaitStartConnection for that. Every client built here carries the same purchase-update
     * listener.
     */
    private fun getBillingClient(): BillingClient  {
        // When billingClient is null, both comparisons see a null state and are false, and the
        // null check below then leads to a new build.
        if (billingClient?.connectionState == BillingClient.ConnectionState.CLOSED || billingClient?.connectionState == BillingClient.ConnectionState.DISCONNECTED) {
            billingClient = null
        }
        val client = billingClient
        if (null != client) {
            return client
        }
        // Pending purchases are enabled for one-time products, and the library is asked to
        // reconnect the service by itself.
        return BillingClient.newBuilder(activity)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            )
            .enableAutoServiceReconnection()
            .setListener { billingResult: BillingResult, purchases: MutableList<Purchase>? ->
                CoroutineScope(ioDispatcher).launch {
                    // Each update is handled in a new IO coroutine. Callbacks run on the main
                    // dispatcher, so callers always see results on the main thread here.
                    val responseCode = billingResult.responseCode
                    LoggerImpl.i("[HiveIAP] PlayStoreHelper billingResult: ${billingResult.responseCode} (${billingResult.debugMessage})")
                    // The field is read once, so this update is judged against a single pending
                    // flow even if purchaseFlow replaces the field meanwhile.
                    val flowListener = purchaseListener
                    if (flowListener != null) {
                        withContext(mainDispatcher) {
                            // An OK result with a list is scanned for the pending product. Any
                            // other response code, or a null list, counts as a failure of the
                            // pending flow.
                            if ((responseCode == BillingClient.BillingResponseCode.OK) && purchases != null) {
                                for (item in purchases) {
                                    // -- Purchase 'Success'
                                    LoggerImpl.dL("[HiveIAP] PlayStoreHelper Billing State Updated $item")
                                    LoggerImpl.dR("[HiveIAP] PlayStoreHelper Billing State Updated ")
                                    // A match needs the first product id and the account id to
                                    // agree. Two nulls count as equal: a flow started with no
                                    // account id, for "gem_100", matches a purchase whose products
                                    // are ["gem_100"] and whose accountIdentifiers is null.
                                    if (flowListener.productDetail.productId == item.products.first() && flowListener.obfuscatedAccountId == item.accountIdentifiers?.obfuscatedAccountId) {
                                        // -- Given 'Success'
                                        flowListener.outerListener.invoke(billingResult, purchases.first())
                                        // Clearing here stops the onResume timeout and later
                                        // updates from reporting this flow a second time.
                                        purchaseListener = null
                                        return@withContext
                                    }
                                }
                                // None of the purchases matched, so the pending flow stays set and
                                // waits for its own update, while this update goes to
                                // iapUpdatedListener.
                                LoggerImpl.iL("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated : $purchases \nbut now Purchasing!")
                                LoggerImpl.iR("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated \nbut now Purchasing!")
                                // -- Purchase 'invoked externally'
                                iapUpdatedListener.invoke()
                            } else {
                                // -- Given 'Failed'
                                flowListener.outerListener.invoke(billingResult, null)
                                // An error such as USER_CANCELED ends the pending flow with that
                                // same result and clears it.
                                purchaseListener = null
                            }
                        }
                    } else {
                        // -- Purchase 'invoked externally'
                        if ((responseCode == BillingClient.BillingResponseCode.OK) && purchases != null) {
                            // With no pending flow, the purchases are only logged here.
                            for (item in purchases) {
                                LoggerImpl.iL("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated : $item")
                                LoggerImpl.iR("[HiveIAP] PlayStoreHelper PurchaseUpdated queued interwork://iap/iapupdated")
                            }
                        }
                        // iapUpdatedListener is notified on every update that has no pending flow,
                        // whatever the response code.
                        withContext(mainDispatcher) {
                            iapUpdatedListener.invoke()
                        }
                    }
                }
            }
            .build().also { billingClient = it }
    }
    // endregion

    private suspend fun awaitFindPurchase(productId: String, productType: String): Purchase? = suspendCancellableCoroutine { continuation ->
        LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase: $productId")
        // Gives the first owned purchase whose first product id equals productId. It gives null
        // when reconnecting fails, when the query returns a non-OK code (second is then null),
        // when the query throws, or when nothing matches. The isActive guards keep each path to a
        // single resume.
        CoroutineScope(ioDispatcher).launch {
            val client = getBillingClient()
            // queryPurchasesAsync below runs the same check again, so a connected client passes
            // both checks without a second connect.
            if (!client.isReady || !isConnected) {
                val connect = awaitStartConnection()
                if (!connect) {
                    // -- error!
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper findPurchase reconnect failed")
                    if (continuation.isActive) {
                        continuation.resume(null)
                    }
                    return@launch
                }
            }
            try {
                val queried = queryPurchasesAsync(productType)
                // second is null whenever the query response was not OK, and that case falls
                // through to resume(null).
                if (null != queried.second) {
                    for (item in queried.second!!) {
                        // Only the first product of each purchase is compared, so a purchase
                        // holding several products is found only by its first id.
                        if (item?.products?.get(0) == productId) {
                            // -- 'find'
                            LoggerImpl.d("[HiveIAP] PlayStoreHelper awaitFindPurchase find on queryPurchasesAsync: $productId")
                            if (continuation.isActive) {
                                continuation.resume(item)
                            }
                            return@launch
                        }
                    }
                }
            } catch(exception: Throwable) {
                // -- error!
                LoggerImpl.w("[HiveIAP] PlayStoreHelper awaitFindPurchase queryPurchasesAsync exception: $exception")
                if (continuation.isActive) {
                    continuation.resume(null)
                }
                return@launch
            }

            if (continuation.isActive) {
                continuation.resume(null)
            }
        }
    }

    /**
     * Starts the connection on the main dispatcher. It resumes true on an OK setup and false on a
     * non-OK setup, a disconnect before setup, or a thrown exception. Each failure path ends and
     * drops the client, so the next getBillingClient call builds a fresh one.
     */
    suspend fun awaitStartConnection(): Boolean = suspendCancellableCoroutine { continuation ->
        LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitStartConnection")
        CoroutineScope(mainDispatcher).launch {
            try {
                getBillingClient().startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper setup Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            // Feature support is only logged; nothing below depends on these
                            // checks.
                            LoggerImpl.d(
                                "[HiveIAP] PlayStoreHelper isSupported?\n" +
                                        "    PRODUCT_DETAILS : ${getBillingClient().isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).responseCode == BillingClient.BillingResponseCode.OK}\n" +
                                        "    SUBSCRIPTIONS : ${getBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode == BillingClient.BillingResponseCode.OK}\n" +
                                        "    SUBSCRIPTIONS_UPDATE : ${getBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE).responseCode == BillingClient.BillingResponseCode.OK}\n" +
                                        "    PRICE_CHANGE_CONFIRMATION : ${getBillingClient().isFeatureSupported(BillingClient.FeatureType.PRICE_CHANGE_CONFIRMATION).responseCode == BillingClient.BillingResponseCode.OK}\n" +
                                        "    IN_APP_MESSAGING : ${getBillingClient().isFeatureSupported(BillingClient.FeatureType.IN_APP_MESSAGING).responseCode == BillingClient.BillingResponseCode.OK}\n"
                            )
                            // This flag is what lets the other methods skip reconnecting on later
                            // calls.
                            isConnected = true
                            if (continuation.isActive) {
                                continuation.resume(true)
                            }
                        } else {
                            // -- error!
                            LoggerImpl.e("[HiveIAP] PlayStoreHelper connecting failed")
                            isConnected = false
                            billingClient?.endConnection()
                            billingClient = null
                            if (continuation.isActive) {
                                continuation.resume(false)
                            }
                        }
                    }

                    // This can fire long after setup succeeded. The continuation is then no longer
                    // active, so only the state reset below has any effect.
                    override fun onBillingServiceDisconnected() {
                        LoggerImpl.w("[HiveIAP] PlayStoreHelper onBillingServiceDisconnected")
                        isConnected = false
                        // -- clear away the dangling reference
                        billingClient?.endConnection()
                        billingClient = null
                        if (continuation.isActive) {
                            continuation.resume(false)
                        }
                    }
                })
            } catch (e: Throwable) {
                // -- error!
                LoggerImpl.e("[HiveIAP] PlayStoreHelper connecting exception : $e")
                isConnected = false
                billingClient?.endConnection()
                billingClient = null
                if (continuation.isActive) {
                    continuation.resume(false)
                }
            }
        }
    }

    /**
     * Ends the connection on the main dispatcher and drops the client, so any later
     * getBillingClient call builds a new client.
     */
    fun onDestroy() {
        CoroutineScope(mainDispatcher).launch {
            billingClient?.endConnection()
            billingClient = null
        }
    }

    /**
     * Marks the activity as hidden so a timeout scheduled by onResume does not fire while another
     * screen is in front.
     */
    fun onPause() {
        isPause = true
    }

    /**
     * If a flow is still pending when the activity returns, a check runs after 5000 ms. If the
     * activity is still visible and the flow is still pending, the flow fails with ERROR and is
     * cleared. For example, if the user returns from the billing screen and no update arrives
     * within 5 s, the caller gets ERROR. An update inside those 5 s clears purchaseListener, so
     * the let block is skipped. If the activity pauses again, this check does nothing and the next
     * onResume schedules a new one.
     */
    fun onResume() {
        isPause = false
        if (null != purchaseListener) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isPause) {
                    purchaseListener?.let {
                        val billingResult = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ERROR)
                            .setDebugMessage("PlayStoreHelper onResume purchase failed, timeout").build()

                        LoggerImpl.w("[HiveIAP] PlayStoreHelper onResume purchase failed, timeout")
                        it.outerListener.invoke(billingResult, null)
                        purchaseListener = null
                    }
                }
            }, 5000L)
        }
    }

    /**
     * Gives the result together with the purchase list on OK, and the result with a null list on
     * any other code. When reconnecting fails, it gives a built SERVICE_UNAVAILABLE result
     * instead.
     */
    suspend fun queryPurchasesAsync(@BillingClient.ProductType productType: String): Pair<BillingResult, List<Purchase>?> {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper queryPurchasesAsync")
        val client = getBillingClient()
        if (!client.isReady || !isConnected) {
            val connect = awaitStartConnection()
            if (!connect) {
                // -- error!
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryPurchasesAsync reconnect failed")
                return Pair(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE).setDebugMessage("PlayStoreHelper queryPurchasesAsync reconnect failed").build(), null)
            }
        }
        // getBillingClient is called again because awaitStartConnection may have replaced the
        // client that was checked above.
        return suspendCancellableCoroutine { continuation ->
            getBillingClient().queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build()) { result, list ->
                LoggerImpl.d("HiveIAP] PlayStoreHelper queryPurchasesAsync Result: ${result.responseCode} (${result.debugMessage})")
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    // -- result
                    if (continuation.isActive) {
                        continuation.resume(Pair(result, list))
                    }
                } else {
                    // -- error
                    if (continuation.isActive) {
                        continuation.resume(Pair(result, null))
                    }
                }
            }
        }
    }

    /**
     * Gives null when reconnecting fails, when the response is not OK, or when the call throws.
     * Otherwise it gives the library's productDetailsList.
     */
    private suspend fun queryProductDetailsAsync(productList: ArrayList<String>, @BillingClient.ProductType productType: String): List<ProductDetails>? {
        LoggerImpl.i("[HiveIAP] PlayStoreHelper queryProductDetailsAsync ProductType: (${productType})")
        if (!(getBillingClient().isReady && isConnected)) {
            val connect = awaitStartConnection()
            if (!connect) {
                // -- error!
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryProductDetailsAsync reconnect failed")
                return null
            }
        }
        return suspendCancellableCoroutine { continuation ->
            val productLstForQuery = ArrayList<QueryProductDetailsParams.Product>()
            // One query entry is built for each id, and every entry uses the same product type, so
            // INAPP and SUBS ids must be queried in separate calls.
            for (item in productList) {
                QueryProductDetailsParams.Product.newBuilder().apply {
                    setProductId(item)
                    setProductType(productType)
                }.build().also { productLstForQuery.add(it) }
            }
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(productLstForQuery)
                    .build()
            try {
                getBillingClient().queryProductDetailsAsync(queryProductDetailsParams) { billingResult, queryProductDetailsResult ->
                    LoggerImpl.d("[HiveIAP] PlayStoreHelper queryProductDetailsAsync Result: ${billingResult.responseCode} (${billingResult.debugMessage})")
                    // The list is read before the code is checked, but it is passed on only when
                    // the response is OK.
                    val productDetailsResult = queryProductDetailsResult.productDetailsList
                    val isOk = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                    if (isOk) {
                        // -- result
                        if (continuation.isActive) {
                            continuation.resume(productDetailsResult)
                        }
                    } else {
                        // -- error!
                        if (continuation.isActive) {
                            continuation.resume(null)
                        }
                    }
                }
            } catch(e: Throwable) {
                // -- error
                LoggerImpl.e("[HiveIAP] PlayStoreHelper queryProductDetailsAsync exception: $e")
                if (continuation.isActive) {
                    continuation.resume(null)
                }
            }
        }
    }

    /**
     * Returns at once; the outcome reaches listener later. listener is called directly if
     * connecting fails or the launch returns an error or throws. If the launch returns OK, the
     * flow is stored and the update listener in getBillingClient delivers the result, unless the
     * onResume timeout fails it first.
     */
    fun purchaseFlow(
        activity: Activity,
        productDetails: ProductDetails,
        offerToken: String?,
        oldPurchase: Purchase?,
        obfuscatedAccountId: String?,
        listener: (BillingResult, Purchase?) -> Unit,
    ) {
        LoggerImpl.iL("[HiveIAP] PlayStoreHelper purchaseFlow: $productDetails\n" +
                "    offerToken: $offerToken\n" +
                "    oldPurchase: $oldPurchase")
        LoggerImpl.iR("[HiveIAP] PlayStoreHelper purchaseFlow")

        CoroutineScope(ioDispatcher).launch {
            // -- ensure build/connection
            val client = getBillingClient()
            if (!client.isReady || !isConnected) {
                val connect = awaitStartConnection()
                if (!connect) {
                    // -- error!
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper purchaseFlow reconnect failed")
                    // This failure is reported from the IO coroutine, unlike the launch results
                    // below, which arrive on the main dispatcher.
                    listener.invoke(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE).setDebugMessage("PlayStoreHelper purchaseFlow reconnect failed").build(), null)
                    return@launch
                }
            }

            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .apply {
                        setProductDetails(productDetails)

                        // Only subscriptions get an offer token. A non-blank token passed in is
                        // used; otherwise the first offer's token is used, or an empty string when
                        // there are no offers.
                        if (productDetails.productType == BillingClient.ProductType.SUBS) {
                            // -- fall back to the first offer when no token is given
                            val token = if (null != offerToken && offerToken.isNotBlank()) {
                                offerToken
                            } else {
                                productDetails.subscriptionOfferDetails?.get(0)?.offerToken ?: ""
                            }
                            setOfferToken(token)
                        }
                    }
                    .build()
            )

            val billingFlowParamsN = BillingFlowParams.newBuilder()
                .apply {
                    setProductDetailsParamsList(productDetailsParamsList)
                    // A given oldPurchase makes this a subscription replacement with time
                    // proration, keyed by the old purchase token.
                    if (null != oldPurchase) {
                        setSubscriptionUpdateParams(
                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(oldPurchase.purchaseToken)
                                .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
                                .build()
                        )
                    }
                    if (null != obfuscatedAccountId) setObfuscatedAccountId(obfuscatedAccountId)
                    // Every subscription launch is marked as a personalized offer.
                    if (productDetails.productType == BillingClient.ProductType.SUBS) setIsOfferPersonalized(true)
                }
                .build()

            // launchBillingFlow runs on the main dispatcher, and the pending flow is set on the
            // same dispatcher that reads it in the update listener.
            withContext(mainDispatcher) {
                try {
                    val billingResult = getBillingClient().launchBillingFlow(activity, billingFlowParamsN)
                    LoggerImpl.d("HiveIAP] PlayStoreHelper purchaseFlow launchBillingFlow Result: ${billingResult.responseCode} (${billingResult.debugMessage})")

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // -- OK, wait for the purchase update
                        purchaseListener = PurchaseFlowListener(productDetails, obfuscatedAccountId, listener)
                        return@withContext
                    }
                    // -- error!
                    listener.invoke(billingResult, null)
                } catch(e: Throwable) {
                    // -- error
                    LoggerImpl.e("[HiveIAP] PlayStoreHelper purchaseFlow launchBillingFlow exception: $e")
                    // Any exception from the launch is reported as BILLING_UNAVAILABLE.
                    listener.invoke(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE).setDebugMessage("PlayStoreHelper purchaseFlow launchBillingFlow exception").build(), null)
                }
            }
        }
    }

    /**
     * Fixes the product type to INAPP for queryProductDetailsAsync.
     */
    suspend fun awaitQueryConsumableProductDetails(productList: ArrayList<String>): List<ProductDetails>? = queryProductDetailsAsync(productList, BillingClient.ProductType.INAPP)

    /**
     * Fixes the product type to SUBS for queryProductDetailsAsync.
     */
    suspend fun awaitQuerySubsProductDetails(productList: ArrayList<String>): List<ProductDetails>? = queryProductDetailsAsync(productList, BillingClient.ProductType.SUBS)

    /**
     * Finds an owned INAPP purchase by product id and consumes it, giving the consume result with
     * that purchase. If no purchase is found, including when connecting or the query fails, it
     * gives ITEM_NOT_OWNED and null.
     */
    suspend fun awaitConsumePurchase(productId: String): Pair<BillingResult, Purchase?> = suspendCancellableCoroutine { continuation ->
        LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitConsumePurchase: $productId")
        CoroutineScope(ioDispatcher).launch {
            val purchase = awaitFindPurchase(productId, BillingClient.ProductType.INAPP)
            if (null != purchase) {
                val consumePurchaseParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                // The consume callback resumes the caller directly, so the result keeps the
                // library's response code, whether OK or an error.
                getBillingClient().consumeAsync(consumePurchaseParams) { result, _ ->
                    LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitConsumePurchase Result: ${result.responseCode} (${result.debugMessage})")
                    if (continuation.isActive) {
                        continuation.resume(Pair(result, purchase))
                    }
                }
            } else {
                val result = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
                    .setDebugMessage("PlayStoreHelper awaitConsumePurchase item not owned: $productId").build()
                if (continuation.isActive) {
                    continuation.resume(Pair(result, null))
                }
            }
        }
    }

    /**
     * Does the same as awaitConsumePurchase for SUBS purchases, acknowledging instead of
     * consuming. A missing purchase gives ITEM_NOT_OWNED and null.
     */
    suspend fun awaitAcknowledgePurchase(productId: String): Pair<BillingResult, Purchase?> = suspendCancellableCoroutine { continuation ->
        LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitAcknowledgePurchase: $productId")
        CoroutineScope(ioDispatcher).launch {
            val purchase = awaitFindPurchase(productId, BillingClient.ProductType.SUBS)
            if (null != purchase) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                getBillingClient().acknowledgePurchase(acknowledgePurchaseParams) { result ->
                    LoggerImpl.i("[HiveIAP] PlayStoreHelper awaitAcknowledgePurchase Result: ${result.responseCode} (${result.debugMessage})")
                    if (continuation.isActive) {
                        continuation.resume(Pair(result, purchase))
                    }
                }
            } else {
                val result = BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ITEM_NOT_OWNED)
                    .setDebugMessage("PlayStoreHelper awaitAcknowledgePurchase item not owned: $productId")
                    .build()
                if (continuation.isActive) {
                    continuation.resume(Pair(result, null))
                }
            }
        }
    }

    // region InAppMessage
    fun showInAppMessages(categoryId: Int, listener: ((resultCode: Int) -> Unit)? = null) {
        // Only the log label depends on categoryId: 2 and 3 are logged by name and any other value
        // as its number. The id itself is passed to the params unchanged.
        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages(${when (categoryId) {
            2 -> {
                "TRANSACTIONAL"
            }
            3 -> {
                "PROMOTIONAL"
            }
            else -> {
                categoryId.toString()
            }
        }})")

        // Uses whatever client getBillingClient returns, on the main dispatcher, without calling
        // awaitStartConnection first.
        CoroutineScope(mainDispatcher).launch {
            val inAppMessageParams = InAppMessageParams.newBuilder().addInAppMessageCategoryToShow(categoryId).build()
            val client = getBillingClient()
            val result = client.showInAppMessages(activity, inAppMessageParams) { inApp ->
                when (inApp.responseCode) {
                    InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED -> {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages NO_ACTION_NEEDED")
                    }
                    InAppMessageResult.InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED -> {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages SUBSCRIPTION_STATUS_UPDATED")
                        // A subscription status change from the message is passed on so that owned
                        // purchases can be read again.
                        iapUpdatedListener.invoke()
                    }
                    // The response code is compared against a raw 2 here, and it is logged as
                    // NAVIGATE_TO_DEV_APP_STORE.
                    2 -> {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages NAVIGATE_TO_DEV_APP_STORE")
                    }
                    else -> {
                        LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages ${inApp.responseCode}")
                    }
                }
                // listener gets the message response code after every callback, whatever the code
                // was.
                listener?.invoke(inApp.responseCode)
            }
            // The call's own result is checked separately. On OK, listener waits for the callback
            // above. On failure, it gets -1 for SERVICE_DISCONNECTED, -2 for FEATURE_NOT_SUPPORTED
            // and -99 for anything else.
            when (result.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // -- It's FINE
                }
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                    LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages SERVICE_DISCONNECTED")
                    listener?.invoke(-1)
                }
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages FEATURE_NOT_SUPPORTED")
                    listener?.invoke(-2)
                }
                else -> {
                    // -- error
                    LoggerImpl.d("[HiveIAP] PlayStoreHelper showInAppMessages BillingResponseCode Error(${result.responseCode})")
                    listener?.invoke(-99)
                }
            }
        }
    }
    // endregion
}
