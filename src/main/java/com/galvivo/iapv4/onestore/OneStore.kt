/*
 * Connects the game's IAPV4 market interface to a store billing SDK: it connects and caches
 * product details, starts purchases, restores owned items, and consumes or acknowledges finished
 * transactions. marketConnect must succeed first, because product info, purchase, restore and
 * transactionFinish all look products up in the oneStoreProducts cache that only it fills. The
 * isPurchasing and isRestoring flags act as a shared guard: while either is set, a new purchase or
 * restore is refused with IN_PROGRESS. finishPurchase clears both flags, and every exit of a
 * started restore clears isRestoring. Store calls go through a lazily built OneStoreHelper, mostly
 * inside coroutines on an IO dispatcher, and results reach callers through IapV4Impl or the
 * listener.
 */
package com.galvivo.iapv4.onestore

import android.app.Activity
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.PurchaseData
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4PurchaseParam
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.ResultAPI
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * A process-wide singleton, so the product cache and both flags are shared by every caller.
 * isInitialized and market come from BaseMarketAPI.
 */
internal object OneStore : BaseMarketAPI() {
    init {
        LoggerImpl.d("[HiveIAP] create OneStore")
    }

    /**
     * Every CoroutineScope(ioDispatcher) made below has this one SupervisorJob as its parent, so a
     * coroutine that fails does not cancel the others.
     */
    private val ioDispatcher = Dispatchers.IO + SupervisorJob()
    private val mainDispatcher = Dispatchers.Main
    /**
     * Built on first access with the activity that is recent at that moment and market.licenseKey,
     * so market must already be set. This includes an onDestroy, onPause or onResume that comes
     * before marketConnect.
     */
    private val oneStoreHelper: OneStoreHelper by lazy {
        OneStoreHelper(HiveActivity.recentActivity, market.licenseKey)
    }
    /**
     * Keyed by store productId and written only by marketConnect on an IO coroutine. Callers on
     * other threads read it. Entries are overwritten on a later query and never removed here.
     */
    internal val oneStoreProducts = ConcurrentHashMap<String, OneStoreProduct>()
    /**
     * Set by purchase and purchaseSubscription just before the store purchase flow starts. Cleared
     * by finishPurchase and onDestroy.
     */
    internal var isPurchasing = false
    /**
     * Set by internalRestore before its query is launched. Cleared on every way out of that
     * coroutine, and by finishPurchase and onDestroy.
     */
    internal var isRestoring = false

    /**
     * Single end point of both purchase paths. It maps the SDK result to a ResultAPI, builds a
     * receipt on success, releases the flags, and hands everything to IapV4Impl.onPurchaseFinish.
     */
    private fun finishPurchase(
        purchaseResult: IapResult,
        purchaseData: PurchaseData?,
        iapPayload: String?,
        listener: IAPV4PurchaseListener
    ) {
        LoggerImpl.i("[HiveIAP] OneStore finishPurchase: ${purchaseResult.responseCode} (${purchaseResult.message})")
        LoggerImpl.iL("\n    purchaseData: $purchaseData")
        // Success needs both a success flag and purchase data. A success response with null data
        // falls into the code switch, and unless its code is 1 or 7 it is reported as a payment
        // failure.
        val resultAPI = if (purchaseResult.isSuccess && purchaseData != null) {
            LoggerImpl.d("[HiveIAP] OneStore purchase successful")
            ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] OneStore purchase successful")
        } else {
            when (purchaseResult.responseCode) {
                // user canceled
                1 -> {
                    LoggerImpl.w("[HiveIAP] OneStore purchase user canceled")

                    ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4CancelPayment, "[HiveIAP] OneStore purchase user canceled")
                }

                // item already owned
                7 -> {
                    LoggerImpl.w("[HiveIAP] OneStore purchase RESULT_ITEM_ALREADY_OWNED")
                    ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPV4NeedRestore, "[HiveIAP] OneStore purchase RESULT_ITEM_ALREADY_OWNED")
                }

                else -> {
                    val errorMessage = "[HiveIAP] OneStore purchase failed: ${purchaseResult.responseCode}"
                    LoggerImpl.w(errorMessage)
                    ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, errorMessage)
                }
            }
        }

        // A receipt exists only when the base lookup knows the product. If getProductInfo returns
        // null, the purchase is still reported as a success, with a null receipt.
        val defaultReceipt = if (resultAPI.isSuccess && purchaseData != null) {
            getProductInfo(purchaseData.productId)?.let { productInfo ->
                OneStoreReceipt(productInfo, purchaseData, oneStoreHelper.storeCode, iapPayload, false)
            }
        } else {
            null
        }
        // Both flags are released before the callback, so a listener that starts another purchase
        // or restore is not refused.
        isPurchasing = false
        isRestoring = false
        IapV4Impl.onPurchaseFinish(resultAPI, defaultReceipt, listener)
    }

    /**
     * productType is passed straight to awaitQueryPurchases; the callers use "inapp" and
     * "subscription". Only one restore or purchase may be active at a time.
     */
    private fun internalRestore(productType: String, listener: IAPV4RestoreListener) {
        LoggerImpl.i("[HiveIAP] OneStore $productType restore")
        // The purchase check runs first, so when both flags are set the caller gets
        // IAPV4InProgressPurchasing.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] OneStore $productType restore error: now Purchasing!")
            IapV4Impl.onRestoreFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] OneStore restoreSubscription error: now Purchasing!"),
                null,
                listener
            )
            return
        }
        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] OneStore $productType restore error: now Restoring!")

            IapV4Impl.onRestoreFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressRestoring, "[HiveIAP] OneStore restoreSubscription error: now Restoring!"),
                null,
                listener
            )
            return
        }
        // Set synchronously before the launch. The @Synchronized restore entry points then see it,
        // and a second call is refused while the query is still running.
        isRestoring = true

        CoroutineScope(ioDispatcher).launch {
            try {
                val (purchaseResult, purchases) = oneStoreHelper.awaitQueryPurchases(productType)
                if (purchaseResult.isSuccess && purchases != null) {
                    LoggerImpl.d("[HiveIAP] OneStore $productType restore query was successful.")
                    val restoreReceipt: ArrayList<IAPV4.IAPV4Receipt> = ArrayList()
                    for (purchase in purchases) {
                        // A purchase counts only if its product is both in the cache and known to
                        // the base lookup. Example: three owned purchases, one of them for a pid
                        // not queried at connect time, give two receipts and one error log.
                        val product = oneStoreProducts[purchase.productId]
                        val productInfo = getProductInfo(purchase.productId)
                        if (product != null && productInfo != null) {
                            restoreReceipt.add(
                                OneStoreReceipt(productInfo, purchase, oneStoreHelper.storeCode)
                            )
                        } else {
                            LoggerImpl.e("[HiveIAP] OneStore $productType restored but unknown product: (${purchase.productId})")
                        }
                    }

                    // An empty list also covers the case where the store returned purchases but
                    // none matched a known product.
                    if (restoreReceipt.isEmpty()) {
                        LoggerImpl.i("[HiveIAP] OneStore $productType restore not owned.")
                        isRestoring = false

                        IapV4Impl.onRestoreFinish(
                            ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] OneStore $productType restore not owned"),
                            null,
                            listener
                        )
                    } else {
                        LoggerImpl.i("[HiveIAP] OneStore $productType restore owned. : ${restoreReceipt.size}")
                        isRestoring = false

                        IapV4Impl.onRestoreFinish(
                            ResultAPI(),
                            restoreReceipt,
                            listener
                        )
                    }
                } else {
                    val errorMsg = "[HiveIAP] OneStore $productType restore queryPurchases failed: ${purchaseResult.responseCode} (${purchaseResult.message})"
                    LoggerImpl.w(errorMsg)
                    isRestoring = false
                    IapV4Impl.onRestoreFinish(
                        ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailToRestore, errorMsg),
                        null,
                        listener
                    )
                }
            } catch (e: Throwable) {
                // Catches any Throwable thrown by the query, so isRestoring is still released and
                // the listener always gets an answer.
                val errorMsg = "[HiveIAP] OneStore $productType restore queryPurchases exception: $e"
                LoggerImpl.w(errorMsg)
                isRestoring = false
                IapV4Impl.onRestoreFinish(
                    ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailToRestore, errorMsg),
                    null,
                    listener
                )
            }
        }
    }

    /**
     * Filters the cache to products whose detail type is "inapp". An empty result is reported as
     * IAPV4OneStoreProductNotExist with a null list and a count of 0. Otherwise the products go to
     * the base internalProductInfo.
     */
    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStore getProductInfo")
        // The LinkedHashMap keeps the order in which the ConcurrentHashMap iterated, which is not
        // the connect-time pid order.
        val filteredProducts: MutableMap<String, OneStoreProduct> = oneStoreProducts.filterTo(LinkedHashMap()) {
            (_, product) -> product.productDetail.type == "inapp"
        }
        if (filteredProducts.isEmpty()) {
            LoggerImpl.w("[HiveIAP] OneStore getProductInfo product detail is empty.")
            listener.onIAPV4ProductInfo(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4OneStoreProductNotExist,
                    "[HiveIAP] OneStore getProductInfo product detail is empty."
                ),
                null,
                0
            )
        } else {
            internalProductInfo("OneStore", ArrayList(filteredProducts.values), listener)
        }
    }

    /**
     * Same as getProductInfo, but for products whose detail type is "subscription", handed to
     * internalSubscriptionProductInfo.
     */
    override fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStore getSubscriptionProductInfo(subscription)")
        val filteredProducts: MutableMap<String, OneStoreProduct> = oneStoreProducts.filterTo(LinkedHashMap()) {
            (_, product) -> product.productDetail.type == "subscription"
        }
        if (filteredProducts.isEmpty()) {
            LoggerImpl.w("[HiveIAP] OneStore getSubscriptionProductInfo(subscription) product detail is empty.")
            listener.onIAPV4ProductInfo(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4OneStoreProductNotExist,
                    "[HiveIAP] OneStore getSubscriptionProductInfo(subscription) product detail is empty."
                ),
                null,
                0
            )
        } else {
            internalSubscriptionProductInfo("OneStore", ArrayList(filteredProducts.values), listener)
        }
    }

    /**
     * Connects to the store, queries details for every configured pid, fills the cache and sets
     * isInitialized. The type list passed to the listener always holds just ONESTORE.
     */
    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStore marketConnect")
        val typelist = ArrayList<IAPV4.IAPV4Type>()
        typelist.add(IAPV4.IAPV4Type.ONESTORE)
        // A non-empty consumable pid list is required. A market with only subscription pids takes
        // the "market data is nothing" path.
        if (isMarketValueInitialized() && market.marketPidList.isNotEmpty()) {
            market.marketPidList.forEach { pid ->
                LoggerImpl.i("[HiveIAP] OneStore consumable pid : $pid")
            }

            market.marketSubscriptionPidList.forEach { pid ->
                LoggerImpl.i("[HiveIAP] OneStore subscription pid : $pid")
            }

            CoroutineScope(ioDispatcher).launch {
                LoggerImpl.i("[HiveIAP] OneStore starting setup")
                // The connection is started on every call, even when already initialized. A repeat
                // call reconnects first and only then skips the product query.
                val connectSuccess = oneStoreHelper.awaitStartConnection()
                if (!connectSuccess) {
                    LoggerImpl.w("[HiveIAP] OneStore connection failed")
                    isInitialized = false
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4OneStoreError,
                            "[HiveIAP] OneStore connection failed"
                        ),
                        typelist
                    )
                    return@launch
                }

                // Once initialized, the cached products are reused and no new detail query is
                // made.
                if (isInitialized) {
                    LoggerImpl.i("[HiveIAP] OneStore was isInitialized, skip.")
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            ResultAPI.SUCCESS,
                            ResultAPI.Code.Success,
                            "[HiveIAP] OneStore success (skip)"
                        ),
                        typelist
                    )
                    return@launch
                }

                // Example: consumables [a, b] and subscriptions [s] give one query for [a, b, s]
                // with type "all".
                val skuList = ArrayList<String>().apply {
                    addAll(market.marketPidList)
                    addAll(market.marketSubscriptionPidList)
                }

                val marketProducts = oneStoreHelper.queryProductDetails(skuList, "all")
                // Only null counts as an error. An empty list still ends in success with an empty
                // cache, and the later product-info calls then report that no products exist.
                if (marketProducts == null) {
                    LoggerImpl.w("[HiveIAP] OneStore query product detail error")
                    isInitialized = false
                    withContext(mainDispatcher) {
                        listener.onIAPV4MarketInfo(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPV4OneStoreError,
                                "[HiveIAP] OneStore query product detail error"
                            ),
                            typelist
                        )
                    }
                    return@launch
                }

                for (product in marketProducts) {
                    oneStoreProducts[product.productId] = OneStoreProduct(product)
                    LoggerImpl.d("[HiveIAP] OneStore market Products[${product.productId}]: $product")
                }

                // Logging only: it shows which configured pids the store did not return.
                skuList.forEach { pid ->
                    if (oneStoreProducts.containsKey(pid)) {
                        LoggerImpl.d("[HiveIAP] OneStore IAPv4 oneStoreProducts[${pid}]: ${oneStoreProducts[pid]}")
                    } else {
                        LoggerImpl.d("[HiveIAP] OneStore IAPv4 oneStoreProducts[${pid}]: does not exist")
                    }
                }

                LoggerImpl.i("[HiveIAP] OneStore Query inventory was successful. setup finished.")
                // Set before the listener is called, so a listener that calls product-info or
                // purchase methods sees the filled cache.
                isInitialized = true

                withContext(mainDispatcher) {
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            ResultAPI.SUCCESS,
                            ResultAPI.Code.Success,
                            "[HiveIAP] OneStore success"
                        ),
                        typelist
                    )
                }
            }
        } else {
            // No market data or no consumable pids: it fails synchronously, on the caller's
            // thread, with a NETWORK result.
            LoggerImpl.e("[HiveIAP] OneStore market data is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] OneStore market data is nothing."),
                typelist
            )
        }
    }

    /**
     * Resets all three flags, so a flow cut off by destruction does not block the next purchase or
     * restore. The next marketConnect queries products again.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] OneStore destroy")
        isInitialized = false
        isPurchasing = false
        isRestoring = false
        oneStoreHelper.onDestroy()
        super.onDestroy(activity)
    }

    /**
     * The helper is paused before the base class, and onResume resumes it after the base class, in
     * the reverse order.
     */
    override fun onPause(activity: Activity) {
        LoggerImpl.d("[HiveIAP] OneStore pause")
        oneStoreHelper.onPause()
        super.onPause(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        LoggerImpl.d("[HiveIAP] OneStore resume")
        oneStoreHelper.onResume()
    }

    @Synchronized
    override fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] OneStore purchase: ${marketPid}")
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] OneStore purchase error: now Purchasing!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] OneStore purchase error: now Purchasing!"),
                null,
                listener
            )
            return
        }
        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] OneStore purchase error: now Restoring!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressRestoring, "[HiveIAP] OneStore purchase error: now Restoring!"),
                null,
                listener
            )
            return
        }

        val info = getProductInfo(marketPid)
        val productDetail = oneStoreProducts[marketPid]?.productDetail
        // A blank pid, a pid unknown to the base lookup or a pid missing from the cache is refused
        // as INVALID_PARAM, and no flag is changed.
        if (marketPid.isNotBlank() && info != null && productDetail != null) {
            LoggerImpl.i("[HiveIAP] OneStore Purchasing: ${marketPid}")
            isPurchasing = true
            val userId = HiveLifecycle.account.getAccountUuid()
            // If building the JSON throws, the extension falls back to the string form of an empty
            // JSONObject, so the purchase still starts.
            val extension = JSONObject().runCatching {
                put(HiveKeys.KEY_price, productDetail.price)
                put(HiveKeys.KEY_account_uuid, userId)
            }.getOrDefault(JSONObject()).toString()
            // Only the first purchase in the callback list is used. A null list yields null data,
            // and finishPurchase then treats the result as a failure unless its code is 1 or 7.
            oneStoreHelper.purchaseFlow(HiveActivity.recentActivity, productDetail, null, extension, userId) { purchaseResult, purchaseData ->
                finishPurchase(purchaseResult, purchaseData?.firstOrNull(), iapPayload, listener)
            }
        } else {
            LoggerImpl.w("[HiveIAP] OneStore purchase error: need product info for market pid: $marketPid")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4EmptyParamMarketPID, "[HiveIAP] OneStore purchase error: need product info for market pid"),
                null,
                listener
            )
        }
    }

    /**
     * Unlike purchase, only the flag checks run under the lock. The product lookup, the
     * owned-subscription query and the setting of isPurchasing happen later on an IO coroutine.
     */
    @Synchronized
    override fun purchaseSubscription(param: IAPV4PurchaseParam, listener: IAPV4PurchaseListener) {
        LoggerImpl.i("[HiveIAP] OneStore purchaseSubscription: $param")
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] OneStore purchaseSubscriptionUpdate error: now Purchasing!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] OneStore purchaseSubscriptionUpdate error: now Purchasing!"),
                null,
                listener
            )
            return
        }
        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] OneStore purchaseSubscriptionUpdate error: now Restoring!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressRestoring, "[HiveIAP] OneStore purchaseSubscriptionUpdate error: now Restoring!"),
                null,
                listener
            )
            return
        }

        CoroutineScope(ioDispatcher).launch {
            val info = getProductInfo(param.marketPid)
            val productDetail = oneStoreProducts[param.marketPid]?.productDetail
            // The IapResult of this query is dropped. If the query returns no list, oldPurchase
            // stays null and the flow starts as a plain new subscription.
            val updatePurchases = oneStoreHelper.awaitQueryPurchases("subscription").second
            // the subscription being replaced, if the user owns it
            val oldPurchase = updatePurchases?.firstOrNull { it.productId == param.oldMarketPid }
            // A blank pid or missing product data is refused as INVALID_PARAM, and isPurchasing is
            // not set.
            if (param.marketPid.isNotBlank() && info != null && productDetail != null) {
                LoggerImpl.i("[HiveIAP] OneStore purchaseSubscriptionUpdate")
                isPurchasing = true
                val userId = HiveLifecycle.account.getAccountUuid()
                val extension = JSONObject().runCatching {
                    put(HiveKeys.KEY_price, productDetail.price)
                    put(HiveKeys.KEY_account_uuid, userId)
                }.getOrDefault(JSONObject()).toString()
                // oldPurchase is null when the user does not own oldMarketPid. It is handed to the
                // purchase flow as the subscription to replace.
                oneStoreHelper.purchaseFlow(HiveActivity.recentActivity, productDetail, oldPurchase, extension, userId) { purchaseResult, purchaseData ->
                    finishPurchase(purchaseResult, purchaseData?.firstOrNull(), param.iapPayload, listener)
                }
            } else {
                LoggerImpl.w("[HiveIAP] OneStore purchaseSubscriptionUpdate error: need product info for market pid: ${param.marketPid}")
                IapV4Impl.onPurchaseFinish(
                    ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4EmptyParamMarketPID, "[HiveIAP] OneStore purchaseSubscriptionUpdate error: need product info for market pid"),
                    null,
                    listener
                )
            }
        }
    }

    /**
     * Restores consumable purchases, under the same lock and flags as the purchase methods.
     */
    @Synchronized
    override fun restore(listener: IAPV4RestoreListener) {
        internalRestore("inapp", listener)
    }

    /**
     * Restores owned subscriptions through the same path, with type "subscription".
     */
    @Synchronized
    override fun restoreSubscription(listener: IAPV4RestoreListener) {
        internalRestore("subscription", listener)
    }

    /**
     * Does not check isPurchasing or isRestoring. It consumes or acknowledges the purchase for
     * marketPid on an IO coroutine and reports through IapV4Impl.onTransactionFinish.
     */
    @Synchronized
    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] OneStore transactionFinish : $marketPid")

        CoroutineScope(ioDispatcher).launch {
            // response code reported when the product is unknown
            var returnCode = 4
            var defaultReceipt: OneStoreReceipt? = null
            val product = oneStoreProducts[marketPid]
            val productInfo = getProductInfo(marketPid)
            if (product != null && productInfo != null) {
                // consumables are consumed, other types are acknowledged
                val (result, data) = if (product.productDetail.type != "inapp") {
                    oneStoreHelper.awaitAcknowledgePurchase(marketPid)
                } else {
                    oneStoreHelper.awaitConsumePurchase(marketPid)
                }
                // The receipt needs both success and data, but returnCode is taken from the
                // response either way. A success code with null data is therefore still reported
                // as a success, with no receipt.
                if (result.isSuccess && data != null) {
                    defaultReceipt = OneStoreReceipt(productInfo, data, oneStoreHelper.storeCode)
                }
                returnCode = result.responseCode
            }
            // Example: a pid missing from the cache keeps code 4, falls to the else branch and is
            // reported as RESPONSE_FAIL with the message "consume failed: 4".
            val resultAPI: ResultAPI = when (returnCode) {
                // OK
                0 -> {
                    LoggerImpl.i("[HiveIAP] OneStore transactionFinish successful")
                    ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] OneStore transactionFinish successful")
                }

                // item not owned
                8 -> {
                    val errorMsg = "[HiveIAP] OneStore transactionFinish - not owned purchase item : $marketPid"
                    LoggerImpl.d(errorMsg)
                    ResultAPI(ResultAPI.NOT_OWNED, ResultAPI.Code.IAPV4OneStoreFinishFail, errorMsg)
                }

                else -> {
                    val errorMsg = "[HiveIAP] OneStore transactionFinish consume failed: $returnCode"
                    LoggerImpl.w(errorMsg)
                    ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4OneStoreFinishFail, errorMsg)
                }
            }
            // marketPid is passed along even when no receipt was built, so the listener can match
            // the result to its request.
            IapV4Impl.onTransactionFinish(resultAPI, marketPid, defaultReceipt, listener)
        }
    }

}
