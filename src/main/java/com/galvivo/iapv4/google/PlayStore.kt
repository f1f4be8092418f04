/*
 * Connects the in-app purchase layer to Google Play Billing through one shared market object.
 * marketConnect must run first: it opens the billing connection through PlayStoreHelper, queries
 * product details for the configured consumable and subscription ids, and caches them in
 * playStoreProducts. Later product-info, purchase, restore and transaction-finish calls all read
 * that cache. purchase, purchaseSubscription and internalRestore check the isPurchasing and
 * isRestoring flags so that only one flow runs at a time, and finishPurchase, internalRestore and
 * onDestroy clear those flags. Billing work runs in coroutines on a shared IO context, and each
 * outcome becomes a ResultAPI handed to IapV4Impl or to the caller's listener.
 */
package com.galvivo.iapv4.google

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.InAppMessageResult
import com.android.billingclient.api.Purchase
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.market.google.PlayStoreHelper
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object PlayStore: BaseMarketAPI() {
    /**
     * Cache of queried products, keyed by Play product id. Only marketConnect fills it, adding
     * consumables that have one-time offer details and subscriptions that have subscription offer
     * details. Nothing in this object clears it, so a repeated connect overwrites the ids it
     * queries again and keeps the rest.
     */
    internal val playStoreProducts = ConcurrentHashMap<String, PlayStoreProduct>()

    /**
     * Set when a purchase flow is launched and cleared in finishPurchase or onDestroy. While it is
     * true, new purchases and restores are refused with IN_PROGRESS.
     */
    internal var isPurchasing = false
    /**
     * Set by internalRestore for the whole query and cleared on each of its exits. While it is
     * true, purchases and other restores are refused.
     */
    internal var isRestoring = false

    /**
     * One SupervisorJob is shared by every scope built from this context, so a coroutine that
     * fails does not cancel the others doing billing work.
     */
    private val ioDispatcher = Dispatchers.IO + SupervisorJob()
    /**
     * Used by marketConnect to hand most of its results back on the main thread.
     */
    internal val mainDispatcher = Dispatchers.Main
    internal val playStoreHelper: PlayStoreHelper

    init {
        LoggerImpl.d("[HiveIAP] create PlayStore")
        // The helper is bound to whichever activity is most recent when this object is first
        // touched. Its callback passes a fixed URI to HiveLifecycle.onProcessUri.
        playStoreHelper = PlayStoreHelper(HiveActivity.recentActivity, {
            HiveLifecycle.onProcessUri("interwork://hive/iapupdated")
        })
    }

    /**
     * Turns the billing result of a purchase flow into a ResultAPI and builds a receipt when it
     * can. It then releases both flags and reports through IapV4Impl.onPurchaseFinish. It is
     * reached from the purchaseFlow callbacks of purchase and purchaseSubscription.
     */
    internal fun finishPurchase(purchaseProduct: PlayStoreProduct?, result: BillingResult, purchase: Purchase?, iapPayload: String?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] PlayStore finishPurchase: ${result.responseCode} (${result.debugMessage})")
        LoggerImpl.iL("""
    purchase: $purchase""")

        val resultAPI: ResultAPI

        // The purchase state matters only when billing said OK and a purchase came back. An OK
        // result with a null purchase falls to the else branch below, matches neither listed code,
        // and becomes RESPONSE_FAIL.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchase != null) {
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    LoggerImpl.d("[HiveIAP] PlayStore purchase successful")
                    resultAPI = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] PlayStore purchase successful")
                }
                Purchase.PurchaseState.PENDING -> {
                    LoggerImpl.d("[HiveIAP] PlayStore purchase PENDING")
                    resultAPI = ResultAPI(ResultAPI.ITEM_PENDING, ResultAPI.Code.IAPV4PlayStorePending, "[HiveIAP] PlayStore purchase PENDING")
                }
                else -> {
                    LoggerImpl.w("[HiveIAP] PlayStore purchase UNSPECIFIED_STATE")
                    resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, "[HiveIAP] PlayStore purchase UNSPECIFIED_STATE")
                }
            }
        } else {
            when (result.responseCode) {
                // An item that is already owned maps to NEED_RESTORE, which points the caller at
                // restore instead of a new purchase.
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    LoggerImpl.w("[HiveIAP] PlayStore purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED")
                    resultAPI = ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPV4NeedRestore, "[HiveIAP] PlayStore purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED")
                }
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    LoggerImpl.w("[HiveIAP] PlayStore purchase user canceled")
                    resultAPI = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4CancelPayment, "[HiveIAP] PlayStore purchase user canceled")
                }
                else -> {
                    val message = "[HiveIAP] PlayStore purchase failed: ${result.responseCode}"
                    LoggerImpl.w(message)
                    resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, message)
                }
            }
        }

        var iapReceipt: PlayStoreReceipt? = null
        // A receipt is made only for a completed purchase; a pending one gets ITEM_PENDING and no
        // receipt. Only the purchase's first product id is looked up. If getProductInfo does not
        // know that id, the result stays successful but the receipt is null.
        if(resultAPI.isSuccess && purchase != null && purchaseProduct != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            val queriedProduct = getProductInfo(purchase.products[0])
            if (queriedProduct != null) {
                iapReceipt = PlayStoreReceipt(queriedProduct, purchaseProduct, purchase, iapPayload, false)
            }
        }

        // Both flags are cleared before the listener runs, so a caller may start a new purchase or
        // restore from inside its callback.
        isPurchasing = false
        isRestoring = false
        IapV4Impl.onPurchaseFinish(resultAPI, iapReceipt, listener)
    }

    override fun showInAppMessages(categoryId: Int, listener: ((Int) -> Unit)?) {
        LoggerImpl.i("[HiveIAP] PlayStore showInAppMessages(${categoryId})")
        playStoreHelper.showInAppMessages(categoryId, listener)
    }

    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.i("[HiveIAP] PlayStore productInfo")

        // Only cached one-time products are offered here. A product whose details are null fails
        // the type check and is left out.
        val inapps = playStoreProducts.filterValues { it.productDetails?.productType == BillingClient.ProductType.INAPP }
        // An empty cache, for example before a successful marketConnect, fails at once with a zero
        // balance and internalProductInfo is not called.
        if(inapps.isEmpty()) {
            LoggerImpl.w("[HiveIAP] PlayStore getProductInfo product detail is empty.")
            listener.onIAPV4ProductInfo(
                ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4PlayStoreQueryInventoryFail, "[HiveIAP] PlayStore getProductInfo product detail is empty."),
                null,
                0
            )
            return
        }
        internalProductInfo("PlayStore", ArrayList(inapps.values), listener)
    }

    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.i("[HiveIAP] PlayStore getSubscriptionProductInfo")

        // Same filtering as getProductInfo, but it keeps subscriptions instead of one-time
        // products.
        val inapps = playStoreProducts.filterValues { it.productDetails?.productType == BillingClient.ProductType.SUBS }
        if(inapps.isEmpty()) {
            LoggerImpl.w("[HiveIAP] PlayStore getSubscriptionProductInfo product detail is empty.")
            listener.onIAPV4ProductInfo(
                ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4PlayStoreQueryInventoryFail, "[HiveIAP] PlayStore getSubscriptionProductInfo product detail is empty."),
                null,
                0
            )
            return
        }
        // The caller's listener is wrapped. On success the helper is first asked to show in-app
        // messages for category 2. The result, list and balance are passed on unchanged in every
        // case.
        internalSubscriptionProductInfo("PlayStore", ArrayList(inapps.values), object: IAPV4.IAPV4ProductInfoListener {
            override fun onIAPV4ProductInfo(result: ResultAPI, iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?, balance: Int) {
                if(result.isSuccess) {
                    playStoreHelper.showInAppMessages(2)
                }
                listener.onIAPV4ProductInfo(result, iapV4ProductList, balance)
            }
        })
    }

    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.i("[HiveIAP] PlayStore marketConnect")
        // The listener always gets a one-element type list naming the Play Store, including on
        // failure.
        val typeList = ArrayList<IAPV4.IAPV4Type>()
        typeList.add(IAPV4.IAPV4Type.GOOGLE_PLAYSTORE)

        val pidlist = market.marketPidList
        val subsPidlist =  market.marketSubscriptionPidList
        // With no ids of either kind there is nothing to query. The call fails synchronously on
        // the calling thread and no coroutine is started.
        if(pidlist.isEmpty() && subsPidlist.isEmpty()) {
            val message = "[HiveIAP] PlayStore pids is nothing"
            LoggerImpl.e("[HiveIAP] PlayStore pids is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, message), typeList)
            return
        }
        for (pid in pidlist) {
            LoggerImpl.i("[HiveIAP] PlayStore pid : $pid")
        }

        // The exception handler only logs, so if the coroutine throws, the listener is never
        // called.
        CoroutineScope(ioDispatcher).launch(CoroutineExceptionHandler { _, exception ->
            LoggerImpl.e("[HiveIAP] PlayStore starting setup coroutine exception catch: $exception")
        }) {
            LoggerImpl.i("[HiveIAP] PlayStore starting setup")
            // Suspends until the helper reports whether the billing connection came up.
            val connectionResult = playStoreHelper.awaitStartConnection()
            if (!connectionResult) {
                val message = "[HiveIAP] PlayStore connection failed"
                LoggerImpl.w(message)
                isInitialized = false
                listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4PlayStoreSetupFail, message), typeList)
                return@launch
            }

            // 1. consumable pid_list 쿼리를 먼저 한다.
            val queryConsumeProductDetailsParamsList = ArrayList<String>()
            // Copies the configured ids into a new list before handing them to the helper.
            for (pid in market.marketPidList) {
                queryConsumeProductDetailsParamsList.add(pid)
            }

            val consumeProdDetailList = playStoreHelper.awaitQueryConsumableProductDetails(queryConsumeProductDetailsParamsList)
            // A null list means the query itself failed. Setup stops here, before any subscription
            // query.
            if(consumeProdDetailList == null) {
                val message = "[HiveIAP] PlayStore consumable query product detail error"
                LoggerImpl.w(message)
                isInitialized = false
                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4PlayStoreQueryInventoryFail, message), typeList)
                }
                return@launch
            }

            // Products without one-time offer details are logged and left out of the cache.
            for (productDetails in consumeProdDetailList) {
                if(productDetails.oneTimePurchaseOfferDetails != null) {
                    playStoreProducts[productDetails.productId] = PlayStoreProduct(productDetails)
                    LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[${productDetails.productId}]: ${productDetails}")
                } else {
                    LoggerImpl.w("[HiveIAP] PlayStore consumable playStoreProducts[" + productDetails.productId + "] is not available")
                }
            }

            // This loop only logs which configured ids were found. Ids the store did not return
            // are simply absent from the cache.
            for (pid in market.marketPidList) {
                if(playStoreProducts.containsKey(pid)) {
                    LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[${pid}]: ${playStoreProducts[pid]}")
                } else {
                    LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[${pid}]: does not exist")
                }
            }

            // 2. subscription 있다면 쿼리를 한다.
            if (market.marketSubscriptionPidList.isNotEmpty()) {
                // Subscriptions are queried only when subscription ids are configured. A failure
                // here stops setup even if consumables were already cached.
                val subsProductDetailsParamsList = ArrayList<String>()
                for (pid in market.marketSubscriptionPidList) {
                    subsProductDetailsParamsList.add(pid)
                }

                val subsProdDetailList = playStoreHelper.awaitQuerySubsProductDetails(subsProductDetailsParamsList)
                if(subsProdDetailList == null) {
                    val message = "[HiveIAP] PlayStore subs query product detail error"
                    LoggerImpl.w(message)
                    isInitialized = false
                    withContext(mainDispatcher) {
                        listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4PlayStoreQueryInventoryFail, message), typeList)
                    }
                    return@launch
                }

                for (productDetails in subsProdDetailList) {
                    // Subscriptions with no offer details are logged and left out of the cache.
                    if(productDetails.subscriptionOfferDetails != null) {
                        playStoreProducts[productDetails.productId] = PlayStoreProduct(productDetails)
                        LoggerImpl.d("[HiveIAP] PlayStore subs playStoreProducts[${productDetails.productId}]: ${productDetails}")
                    } else {
                        LoggerImpl.w("[HiveIAP] PlayStore subs playStoreProducts[" + productDetails.productId + "] is not available")
                    }
                }

                for (pid in market.marketSubscriptionPidList) {
                    if(playStoreProducts.containsKey(pid)) {
                        LoggerImpl.d("[HiveIAP] PlayStore subs playStoreProducts[${pid}]: ${playStoreProducts[pid]}")
                    } else {
                        LoggerImpl.d("[HiveIAP] PlayStore subs playStoreProducts[${pid}]: does not exist")
                    }
                }
            }

            // Setup counts as successful when at least one product is cached. For example, if
            // three consumable ids are configured and the store returns one with offer details,
            // isInitialized becomes true and the other two stay out of the cache.
            if (playStoreProducts.isNotEmpty()) {
                LoggerImpl.i("[HiveIAP] PlayStore Query inventory was successful. setup finished.")
                isInitialized = true
                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] PlayStore success"), typeList)
                }
            } else {
                val message = "[HiveIAP] PlayStore query product detail is all empty"
                LoggerImpl.w(message)
                isInitialized = false
                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4PlayStoreQueryInventoryFail, message), typeList)
                }
            }
        }
    }

    /**
     * Clears the ready state and both flags before tearing down the helper, so a flow left pending
     * at destroy no longer blocks later purchases or restores.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] PlayStore destroy")
        isInitialized = false
        isPurchasing = false
        isRestoring = false

        playStoreHelper.onDestroy()
        super.onDestroy(activity)
    }

    override fun onPause(activity: Activity) {
        LoggerImpl.d("[HiveIAP] PlayStore pause")
        playStoreHelper.onPause()
        super.onPause(activity)
    }

    /**
     * On resume the base class runs first and the helper second, the reverse of the order used in
     * onPause.
     */
    override fun onResume(activity: Activity) {
        super.onResume(activity)

        LoggerImpl.d("[HiveIAP] PlayStore resume")
        playStoreHelper.onResume()
    }

    @Synchronized
    override fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] PlayStore purchase: $marketPid")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] PlayStore purchase error: now Purchasing!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] PlayStore purchase error: now Purchasing!"),
                null,
                listener
            )
            return
        }
        if(isRestoring) {
            LoggerImpl.e("[HiveIAP] PlayStore purchase error: now Restoring!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressRestoring, "[HiveIAP] PlayStore purchase error: now Restoring!"),
                null,
                listener
            )
            return
        }

        val product = getProductInfo(marketPid)
        val playstoreProduct = playStoreProducts[marketPid]
        val productDetails = playstoreProduct?.productDetails

        // A blank id, an id unknown to getProductInfo, and an id not cached with details all give
        // the same INVALID_PARAM result.
        if (marketPid.isBlank() || product == null || productDetails == null) {
            val message = "[HiveIAP] PlayStore purchase error: need product info for market pid"
            LoggerImpl.w("$message: $marketPid")
            IapV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4EmptyParamMarketPID, message), null, listener)
            return
        }

        LoggerImpl.i("[HiveIAP] PlayStore Purchasing: $marketPid")
        isPurchasing = true

        // A one-time product gets no offer token and no old purchase. The account uuid is passed
        // to the flow along with the details.
        playStoreHelper.purchaseFlow(HiveActivity.recentActivity, productDetails, null, null, HiveLifecycle.account.getAccountUuid()) { billingResult, purchases ->
            finishPurchase(playstoreProduct, billingResult, purchases, iapPayload, listener)
        }
    }

    /**
     * Starts a subscription purchase and can replace the subscription owned under oldMarketPid.
     * Only the flag checks run under the monitor. The lookups, the owned-purchase query and the
     * setting of isPurchasing happen later, in a coroutine on the IO context.
     */
    @Synchronized
    override fun purchaseSubscription(param: IAPV4.IAPV4PurchaseParam, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] PlayStore purchaseSubscription: $param")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Purchasing!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Purchasing!"),
                null,
                listener
            )
            return
        }
        if(isRestoring) {
            LoggerImpl.e("[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Restoring!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressRestoring, "[HiveIAP] PlayStore purchaseSubscriptionUpdate error: now Restoring!"),
                null,
                listener
            )
            return
        }

        CoroutineScope(ioDispatcher).launch(CoroutineExceptionHandler { _, exception ->
            LoggerImpl.e("[HiveIAP] PlayStore purchaseSubscriptionUpdate coroutine exception catch: $exception")
        }) {
            val product = getProductInfo(param.marketPid)
            val playstoreProduct = playStoreProducts[param.marketPid]
            val productDetails = playstoreProduct?.productDetails

            // The query's response code is not checked here; only the returned list is used. A
            // null list leaves oldPurchase null.
            val pair = playStoreHelper.queryPurchasesAsync(BillingClient.ProductType.SUBS)

            val purchaseList = pair.second
            var oldPurchase: Purchase? = null
            if(purchaseList != null) {
                // Picks the first owned subscription whose first product id equals oldMarketPid.
                // For example, if subscriptions A and B are owned and oldMarketPid is B, B's
                // purchase is chosen. With no match, the flow runs with no old purchase.
                for (purchase in purchaseList) {
                    val ownedPid = purchase?.products?.get(0)
                    if (ownedPid == param.oldMarketPid) {
                        oldPurchase = purchase
                        break
                    }
                }
            }
            // Validation runs after the owned-purchase query, so an invalid id still triggers one
            // query before INVALID_PARAM is reported.
            if (param.marketPid.isBlank() || product == null || productDetails == null) {
                val message = "[HiveIAP] PlayStore purchaseSubscriptionUpdate error: need product info for market pid"
                LoggerImpl.w("$message: ${param.marketPid}")
                IapV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4EmptyParamMarketPID, message), null, listener)
                return@launch
            }

            LoggerImpl.i("[HiveIAP] PlayStore purchaseSubscriptionUpdate")
            isPurchasing = true

            // The chosen offer token and the old purchase, which may be null, go to the flow. Its
            // callback ends in finishPurchase, the same as a one-time purchase.
            playStoreHelper.purchaseFlow(HiveActivity.recentActivity, productDetails, param.offerToken, oldPurchase, HiveLifecycle.account.getAccountUuid()) { billingResult, purchases ->
                finishPurchase(playstoreProduct, billingResult, purchases, param.iapPayload, listener)
            }
        }
    }

    /**
     * Shared body of restore and restoreSubscription for one product type. It refuses to run
     * during a purchase or another restore, sets isRestoring, then queries owned purchases on the
     * IO context. Each completed purchase of a known product becomes a receipt. Every exit path,
     * including the catch, clears isRestoring before calling IapV4Impl.onRestoreFinish.
     */
    private fun internalRestore(productType: String, listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.i("[HiveIAP] PlayStore $productType restore")

        if (isPurchasing) {
            val message = "[HiveIAP] PlayStore restoreSubscription error: now Purchasing!"
            LoggerImpl.e("[HiveIAP] PlayStore $productType restore error: now Purchasing!")
            IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, message), null, listener)
            return
        }
        if (isRestoring) {
            val message = "[HiveIAP] PlayStore restoreSubscription error: now Restoring!"
            LoggerImpl.e("[HiveIAP] PlayStore $productType restore error: now Restoring!")
            IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressRestoring, message), null, listener)
            return
        }
        // Set synchronously, under the caller's monitor, before the coroutine starts, so a restore
        // or purchase that arrives in the meantime is refused.
        isRestoring = true

        CoroutineScope(ioDispatcher).launch(CoroutineExceptionHandler { _, exception ->
            LoggerImpl.e("[HiveIAP] PlayStore $productType restore coroutine exception catch: $exception")
        }) {
            try {
                val pair = playStoreHelper.queryPurchasesAsync(productType)
                val purchaseList = pair.second

                // Either a non-OK response or a null list counts as a failed restore.
                if (pair.first.responseCode != BillingClient.BillingResponseCode.OK || purchaseList == null) {
                    val message = "[HiveIAP] PlayStore $productType restore queryPurchases failed: ${pair.first.responseCode} (${pair.first.debugMessage})"
                    LoggerImpl.w(message)
                    isRestoring = false
                    IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailToRestore, message), null, listener)
                    return@launch
                }
                LoggerImpl.d("[HiveIAP] PlayStore $productType restore query was successful.")

                val iapReceiptList = ArrayList<IAPV4.IAPV4Receipt>()
                // Null entries are skipped. So are purchases that are not PURCHASED, such as
                // pending ones, and products missing from either the cache or getProductInfo. For
                // example, three owned purchases where one is pending and one has an uncached id
                // yield a single receipt.
                for (purchase in purchaseList) {
                    purchase?.run {
                        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                            return@run
                        }
                        val product = playStoreProducts[products[0]]
                        val queriedProduct = getProductInfo(products[0])
                        if (product == null || queriedProduct == null) {
                            LoggerImpl.e("[HiveIAP] PlayStore $productType restored but unknown product: (${products[0]})")
                            return@run
                        }
                        // Restored receipts carry no payload and pass true as the last argument,
                        // where finishPurchase passes false.
                        iapReceiptList.add(PlayStoreReceipt(queriedProduct, product, purchase, null, true))
                    }
                }
                // When there are no usable receipts, even if purchases exist but were all skipped,
                // the result is RESTORE_NOT_OWNED rather than a failure.
                if(iapReceiptList.isEmpty()) {
                    LoggerImpl.i("[HiveIAP] PlayStore $productType restore not owned.")
                    isRestoring = false
                    IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] PlayStore $productType restore not owned"), null, listener)
                } else {
                    LoggerImpl.i("[HiveIAP] PlayStore $productType restore owned. : ${iapReceiptList.size}")
                    isRestoring = false
                    IapV4Impl.onRestoreFinish(ResultAPI(), iapReceiptList, listener)
                }
            } catch (e: Throwable) {
                // Any throwable from the query or from building receipts is caught here, so
                // isRestoring is still cleared and the listener still gets a result.
                val message = "[HiveIAP] PlayStore $productType restore queryPurchases exception: $e"
                LoggerImpl.w(message)
                isRestoring = false
                IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailToRestore, message), null, listener)
            }
        }
    }

    /**
     * Both restore entry points are synchronized, so the flag checks and the setting of
     * isRestoring in internalRestore happen under the object's monitor.
     */
    @Synchronized
    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        internalRestore(BillingClient.ProductType.INAPP, listener)
    }

    @Synchronized
    override fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener) {
        internalRestore(BillingClient.ProductType.SUBS, listener)
    }

    /**
     * Completes a purchase with the store. A cached one-time product is consumed and any other
     * cached type is acknowledged. This method does not check isPurchasing or isRestoring, and it
     * reports through IapV4Impl.onTransactionFinish from the IO coroutine.
     */
    @Synchronized
    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] PlayStore transactionFinish : $marketPid")

        CoroutineScope(ioDispatcher).launch(CoroutineExceptionHandler { _, exception ->
            LoggerImpl.e("[HiveIAP] PlayStore transactionFinish coroutine exception catch: $exception")
        }) {
            val playStoreProduct = playStoreProducts[marketPid]
            val product = getProductInfo(marketPid)
            var iapReceipt: PlayStoreReceipt? = null

            // A product missing from the cache or from getProductInfo gets ITEM_UNAVAILABLE
            // without calling the helper. The when below treats that code as a generic
            // RESPONSE_FAIL.
            val resultCode = if (playStoreProduct == null || product == null) {
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE
            } else {
                // Type INAPP is consumed; any other type, such as SUBS, is acknowledged.
                val pair = when(playStoreProduct.type) {
                    BillingClient.ProductType.INAPP -> playStoreHelper.awaitConsumePurchase(marketPid)
                    else -> playStoreHelper.awaitAcknowledgePurchase(marketPid)
                }
                // A receipt is built only on OK, and only if the helper also returned the
                // purchase. An OK without a purchase still reports success, with a null receipt.
                if(pair.first.responseCode == BillingClient.BillingResponseCode.OK) {
                    iapReceipt = pair.second?.run { PlayStoreReceipt(product, playStoreProduct, this) }
                }
                pair.first.responseCode
            }

            val resultAPI: ResultAPI

            when(resultCode) {
                BillingClient.BillingResponseCode.OK -> {
                    LoggerImpl.i("[HiveIAP] PlayStore transactionFinish successful")
                    resultAPI = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] PlayStore transactionFinish successful")
                }
                // ITEM_NOT_OWNED gets its own NOT_OWNED result and is logged at debug level rather
                // than as a warning.
                BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                    val message = "[HiveIAP] PlayStore transactionFinish - not owned purchase item : $marketPid"
                    LoggerImpl.d(message)
                    resultAPI = ResultAPI(ResultAPI.NOT_OWNED, ResultAPI.Code.IAPV4PlayStoreFinishFail, message)
                }
                else -> {
                    val message = "[HiveIAP] PlayStore transactionFinish consume failed: ${resultCode}"
                    LoggerImpl.w(message)
                    resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4PlayStoreFinishFail, message)
                }
            }
            IapV4Impl.onTransactionFinish(resultAPI, marketPid, iapReceipt, listener)
        }
    }

}
