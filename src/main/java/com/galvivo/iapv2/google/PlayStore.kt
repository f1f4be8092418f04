/*
 * Connects the in-app billing flow of a game SDK to Google Play Billing for one-time consumable
 * products. initialize must complete first: it opens the billing connection and caches Play
 * product details in playStoreProducts, and getShopInfo, purchase and restore all read that cache.
 * A purchase runs the Play purchase flow and maps the billing result to a ResultAPI. A successful
 * purchase is sent to the game server and is consumed on Play only after the server reports the
 * transaction finished. restore syncs every owned purchase with the server and then consumes the
 * accepted ones. The isPurchasing and isRestoring flags keep a purchase and a restore from running
 * at the same time.
 */
package com.galvivo.iapv2.google

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys.*
import com.galvivo.core.put
import com.galvivo.HiveActivity
import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.iapv2.IAPV2BaseMarketAPI
import com.galvivo.iapv2.IAPV2Impl
import com.galvivo.iapv2.IAPV2Network
import com.galvivo.iapv4.MarketProduct
import com.galvivo.iapv4.google.PlayStoreHelper
import com.galvivo.iapv4.google.PlayStoreProduct
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Deprecation warnings are suppressed for the whole object, so deprecated billing or SDK calls in
 * it compile without warnings.
 */
@Suppress("DEPRECATION")
internal object PlayStore : IAPV2BaseMarketAPI() {
    /**
     * Owns the BillingClient connection, the queries, the purchase flow and consumption. It is
     * built once, when the object is first used, so it keeps whichever activity was most recent at
     * that moment.
     */
    private val playStoreHelper: PlayStoreHelper
    /**
     * Cache of Play product details keyed by market product id. initialize writes it, while
     * getShopInfo, purchase, finishPurchase and restore read it. onDestroy does not clear it, so
     * entries survive a destroy and are overwritten by the next initialize.
     */
    private val playStoreProducts = hashMapOf<String, PlayStoreProduct>()

    init {
        LoggerImpl.d("[HiveIAP] create PlayStore")

        playStoreHelper = PlayStoreHelper(
            HiveActivity.getRecentActivity(),
            {
                // Callback the helper invokes. It forwards a fixed internal URI to HiveLifecycle.
                HiveLifecycle.onProcessUri("interwork://hive/iapupdated")
            },
        )
    }

    /**
     * isPurchasing and isRestoring act as a mutual-exclusion pair. purchase and restore each
     * refuse to start while either flag is set. Every terminal path of a purchase or restore
     * resets both flags.
     */
    private var isPurchasing: Boolean = false
    private var isRestoring: Boolean = false
    /**
     * Billing queries and consumption run on Default. Some listener callbacks in initialize are
     * switched to Main.
     */
    private val defaultDispatcher = Dispatchers.Default
    private val mainDispatcher = Dispatchers.Main

    // --- Base Market API ---
    override fun initialize(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.i("[HiveIAP] PlayStore marketConnect")

        // 유저가 보유하고 있는 마켓 목록 조회 및 초기화
        val billingTypes = arrayListOf<IAP.IAPType>()
        billingTypes.add(IAP.IAPType.GOOGLE_PLAYSTORE)
        // With no market pids configured there is nothing to query, so the method fails
        // synchronously on the calling thread and never opens a connection.
        if (market.marketPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] PlayStore pids is nothing.")
            isInitialized = false
            listener.onIAPMarketInfo(
                ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPFailMarketInitialize, "[HiveIAP] PlayStore pids is nothing"),
                billingTypes,
            )
            return
        }
        for (pid in market.marketPidList) {
            LoggerImpl.i("[HiveIAP] PlayStore pid : $pid")
        }

        // A fresh scope is created on each call and is not tied to any lifecycle, so the work
        // continues even if the activity goes away.
        CoroutineScope(defaultDispatcher)
            .launch {
                LoggerImpl.i("[HiveIAP] PlayStore starting setup")
                // Suspends until the billing service connects, and returns false when setup fails.
                val connectionOk = playStoreHelper.awaitStartConnection()

                if (!connectionOk) {
                    // oh noes, there was a problem.
                    LoggerImpl.w("[HiveIAP] PlayStore connection failed")
                    isInitialized = false
                    // This branch and the skip branch below call the listener directly on the
                    // Default dispatcher. The later branches switch to Main first.
                    listener.onIAPMarketInfo(
                        ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPPlayStoreSetupFail, "[HiveIAP] PlayStore connection failed"),
                        billingTypes,
                    )
                    return@launch
                }

                // The initialized check comes after connecting, so a repeat initialize still
                // re-establishes the connection but skips the product query.
                if (isInitialized) {
                    LoggerImpl.i("[HiveIAP] PlayStore was isInitialized, skip.")
                    listener.onIAPMarketInfo(
                        ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] PlayStore success (skip)"),
                        billingTypes,
                    )
                    return@launch
                }

                // inapp
                val consumableList = arrayListOf<String>().apply {
                    for (pid in market.marketPidList) {
                        this.add(pid)
                    }
                }
                // A null result means the query itself failed. An empty list means the query
                // succeeded, but Play knows none of the requested pids.
                val dataList = playStoreHelper.awaitQueryConsumableProductDetails(consumableList)

                if (dataList == null) {
                    LoggerImpl.w("[HiveIAP] PlayStore consumable query product detail error")
                    isInitialized = false
                    withContext(mainDispatcher) {
                        listener.onIAPMarketInfo(
                            ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPPlayStoreQueryInventoryFail,
                                "[HiveIAP] PlayStore consumable query product detail error"
                            ),
                            billingTypes,
                        )
                    }
                    return@launch
                }

                // Cached under the id Play returns. Pids that Play did not return get no entry,
                // and purchases of them later fail the product-info check.
                for (productDetail in dataList) {
                    playStoreProducts[productDetail.productId] = PlayStoreProduct(productDetail)
                    LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[${productDetail.productId}]: $productDetail")
                }

                // This loop only logs which configured pids resolved to Play products. It does not
                // affect the outcome.
                for (pid in market.marketPidList) {
                    if (playStoreProducts.containsKey(pid)) {
                        LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[${pid}]: ${playStoreProducts[pid]}")
                    } else {
                        LoggerImpl.d("[HiveIAP] PlayStore consumable playStoreProducts[${pid}]: does not exist")
                    }
                }

                // IAB server connection and data loading is successful.
                LoggerImpl.i("[HiveIAP] PlayStore Query inventory was successful. setup finished.")
                // Set even if some pids were missing from the query result, since only a null
                // result counts as failure.
                isInitialized = true

                withContext(mainDispatcher) {
                    listener.onIAPMarketInfo(
                        ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] PlayStore success"),
                        billingTypes,
                    )
                }
            }
    }

    /**
     * Play has no balance concept here, so the call always answers NOT_SUPPORTED with a balance of
     * 0.
     */
    override fun getBalanceInfo(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] PlayStore balance")

        // not supported api
        LoggerImpl.w("[HiveIAP] PlayStore balance not supported api")
        listener.onIAPBalance(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPMarketNotSupportedAPI,
                "[HiveIAP] PlayStore balance not supported api",
            ),
            0,
        )
    }

    override fun getShopInfo(locationCode: String, listener: IAP.IAPShopInfoListener) {
        LoggerImpl.d("[HiveIAP] PlayStore shopInfo")

        // Passes a snapshot copy of the cached products to the shared base-class handler. Before
        // initialize succeeds the list is empty.
        internalShopInfo("PlayStore", ArrayList(playStoreProducts.values), locationCode, listener)
    }

    /**
     * Like getBalanceInfo, this is unsupported and always reports 0.
     */
    override fun showCharge(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] PlayStore showCharge")

        // not supported api
        LoggerImpl.w("[HiveIAP] PlayStore showCharge not supported api")
        listener.onIAPBalance(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPMarketNotSupportedAPI,
                "[HiveIAP] PlayStore showCharge not supported api",
            ),
            0,
        )
    }

    /**
     * Reports NOT_SUPPORTED with a null market list.
     */
    override fun showMarketSelection(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.d("[HiveIAP] PlayStore showPayment")

        LoggerImpl.w("[HiveIAP] PlayStore showPayment not supported api")
        listener.onIAPMarketInfo(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPMarketNotSupportedAPI,
                "[HiveIAP] PlayStore showPayment not supported api",
            ),
            null,
        )
    }

    // --- Lifecycle  ---
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] PlayStore destroy")

        // Clearing the flags lets purchase and restore start again after a destroy that
        // interrupted one of them. The product cache is kept.
        isInitialized = false
        isPurchasing = false
        isRestoring = false

        // The helper is torn down before the base class handles destroy.
        playStoreHelper.onDestroy()

        super.onDestroy(activity)
    }

    override fun onPause(activity: Activity) {
        LoggerImpl.d("[HiveIAP] PlayStore pause")

        playStoreHelper.onPause()

        super.onPause(activity)
    }

    /**
     * Resume calls super first and the helper second, the reverse of onPause, so the base class is
     * ready before the helper resumes.
     */
    override fun onResume(activity: Activity) {
        super.onResume(activity)
        LoggerImpl.d("[HiveIAP] PlayStore resume")

        playStoreHelper.onResume()
    }

    /**
     * Locks on the PlayStore object, as restore does, so one call checks and sets the flags before
     * the other can run.
     */
    @Synchronized
    override fun purchase(pid: String, listener: IAPV2Impl.InternalPurchaseListener) {
        LoggerImpl.i("[HiveIAP] PlayStore purchase: $pid")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] PlayStore purchase error: now Purchasing!")
            IAPV2Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPInProgressPurchasing,
                    "[HiveIAP] PlayStore purchase error: now Purchasing!",
                ),
                null,
                listener,
            )
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] PlayStore purchase error: now Restoring!")
            IAPV2Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPInProgressRestoring,
                    "[HiveIAP] PlayStore purchase error: now Restoring!",
                ),
                null,
                listener,
            )
            return
        }

        // 상품정보 가져오기
        val playStoreGameProduct = getProductInfo(pid)
        val playStoreProduct = playStoreProducts[playStoreGameProduct?.marketPid]
        val productDetail = playStoreProduct?.productDetails

        if (pid.isNotBlank() && playStoreGameProduct != null && productDetail != null) {
            // In-App Google
            LoggerImpl.i("[HiveIAP] PlayStore Purchasing: $pid")
            // Set before the asynchronous flow starts. finishPurchase clears it on every outcome.
            isPurchasing = true
            // The flow result arrives in the trailing lambda, which hands it to finishPurchase
            // along with the resolved game and Play products.
            playStoreHelper.purchaseFlow(
                HiveActivity.getRecentActivity(),
                productDetail,
                null,
                null,
                HiveLifecycle.getAccount().getAccountUuid(),
            ) { billingResult: BillingResult, purchase: Purchase? ->
                finishPurchase(playStoreGameProduct, playStoreProduct, billingResult, purchase, listener)
            }
            return
        }

        // 상품정보가 없으면 구매불가
        LoggerImpl.w("[HiveIAP] PlayStore purchase error: need product info for pid: $pid")
        IAPV2Impl.onPurchaseFinish(
            ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.IAPNeedShopInitialize,
                "[HiveIAP] PlayStore purchase error: need product info for pid",
            ),
            null,
            listener,
        )
    }

    @Suppress("LocalVariableName")
    private fun finishPurchase(
        gameProduct: IAP.IAPProduct,
        marketProduct: PlayStoreProduct?,
        billingResult: BillingResult,
        purchase: Purchase?,
        listener: IAPV2Impl.InternalPurchaseListener,
    ) {
        // Maps the Play result to a ResultAPI first. Then it either reports the purchase to the
        // server and consumes it, or logs the failure to the server and reports it.
        LoggerImpl.i("[HiveIAP] PlayStore finishPurchase: ${billingResult.responseCode} (${billingResult.debugMessage})")
        LoggerImpl.iL("\n    purchase: $purchase")

        /**
         * 최종 결제 결과 응답
         * PlayStore 결제 결과는 아래 resultApi value 로 반환
         */
        val resultApi = when {
            // Only an OK response that carries a Purchase is inspected for its state. OK with a
            // null purchase falls through to the else branch and its generic failure case,
            // producing the message "failed: 0".
            billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                    purchase != null -> {
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        LoggerImpl.d("[HiveIAP] PlayStore purchase successful")
                        ResultAPI(
                            ResultAPI.SUCCESS,
                            ResultAPI.Code.Success,
                            "[HiveIAP] PlayStore purchase successful"
                        )
                    }
                    // Payment is not yet completed on Play's side, so a separate ITEM_PENDING
                    // result is produced instead of success.
                    Purchase.PurchaseState.PENDING -> {
                        // 승인이 대기 중인 상황입니다.
                        LoggerImpl.d("[HiveIAP] PlayStore purchase PENDING")
                        ResultAPI(
                            ResultAPI.ITEM_PENDING,
                            ResultAPI.Code.IAPV4PlayStorePending,
                            "[HiveIAP] PlayStore purchase PENDING"
                        )
                    }
                    else -> {
                        // UNSPECIFIED_STATE
                        LoggerImpl.w("[HiveIAP] PlayStore purchase UNSPECIFIED_STATE")
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPFailPayment,
                            "[HiveIAP] PlayStore purchase UNSPECIFIED_STATE"
                        )
                    }
                }
            }
            else -> {
                when (billingResult.responseCode) {
                    BillingClient.BillingResponseCode.USER_CANCELED -> {
                        LoggerImpl.w("[HiveIAP] PlayStore purchase user canceled")
                        ResultAPI(
                            ResultAPI.CANCELED,
                            ResultAPI.Code.IAPCancelPayment,
                            "[HiveIAP] PlayStore purchase user canceled"
                        )
                    }
                    // Play refuses to sell a consumable that is still unconsumed, so this is
                    // reported as NEED_RESTORE, which points the caller to restore.
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                        LoggerImpl.w("[HiveIAP] PlayStore purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED")
                        ResultAPI(
                            ResultAPI.NEED_RESTORE,
                            ResultAPI.Code.IAPNeedRestore,
                            "[HiveIAP] PlayStore purchase BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED"
                        )
                    }
                    else -> {
                        val msg = "[HiveIAP] PlayStore purchase failed: ${billingResult.responseCode}"
                        LoggerImpl.w(msg)
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPFailPayment,
                            msg
                        )
                    }
                }
            }
        }

        // Only a non-failure result keeps the purchase. Whether a PENDING result continues to the
        // server path depends on how ResultAPI.isFailure classifies ITEM_PENDING.
        val playStorePurchase = purchase.takeIf { !resultApi.isFailure }
        if (playStorePurchase != null) {
            try {
                val data = JSONObject()
                val receipt = JSONObject()
                // Play's raw purchase JSON and its signature are sent together as the receipt
                // object.
                receipt.put(KEY_purchase_data, playStorePurchase.originalJson)
                receipt.put(KEY_signature, playStorePurchase.signature)

                data.put(KEY_receipt, receipt)
                data.put(KEY_pid, gameProduct.gamePid)
                data.put(KEY_price, gameProduct.price)
                data.put(KEY_currency, gameProduct.currency)
                // Only the first product id of the purchase is used as the market pid.
                data.put(KEY_market_pid, playStorePurchase.products[0])
                // This success path sends purchase status 1 and request type 1. The failure log
                // below sends status 0, and restore sends request type 2.
                data.put(KEY_market_purchase_status, 1)
                data.put(KEY_request_type, 1)
                data.put(KEY_server_id, Configuration.getServerId())

                data.put(KEY_additionalinfo, listener.additionalInfo)

                // The lambda's gameProduct parameter shadows the outer one, so the product
                // reported to the listener is the one the server returns.
                IAPV2Network.purchase(data) { purchaseResultApi: ResultAPI, _, gameProduct: IAP.IAPProduct?, iapTransactionId: String?, isTransactionFinish: Boolean ->
                    LoggerImpl.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE: $resultApi")

                    // A new coroutine is needed because awaitConsumePurchase suspends and this
                    // server callback is not a coroutine.
                    CoroutineScope(defaultDispatcher).launch {
                        // 서버 트랜젝션이 완료가 되어야 소모처리가 가능
                        if (!isTransactionFinish) {
                            LoggerImpl.w("[HiveIAP] PlayStore REQUEST_PURCHASE error: $resultApi")
                            isPurchasing = false
                            isRestoring = false

                            IAPV2Impl.onPurchaseFinish(
                                purchaseResultApi,
                                null,
                                listener,
                            )
                            return@launch
                        }

                        // 구매 트랜잭션이 끝나가, 소모처리 진행
                        LoggerImpl.d("[HiveIAP] PlayStore purchase isTransactionFinish : $isTransactionFinish")
                        // Consumption is requested by the market product id, not by passing the
                        // Purchase object.
                        val consumeResult =
                            playStoreHelper.awaitConsumePurchase(
                                playStorePurchase.products[0]
                            )
                        // If the consume succeeds, the billing result from above is reported along
                        // with the cached Play product. If it fails, the purchase remains owned on
                        // Play, so the caller gets NEED_RESTORE and no product.
                        val (finalResultApi, finalProduct) =
                            if (consumeResult.first.responseCode == BillingClient.BillingResponseCode.OK) {
                                LoggerImpl.i("[HiveIAP] PlayStore purchase successful")
                                // The receipt is written onto the cached PlayStoreProduct instance
                                // itself, so it remains in playStoreProducts after this call.
                                resultApi to (playStoreProducts[playStorePurchase.products[0]] as MarketProduct?)?.also {
                                    it.receipt = playStorePurchase.originalJson
                                }
                            } else {
                                LoggerImpl.w("[HiveIAP] PlayStore finish purchase transaction consume error")
                                ResultAPI(
                                    ResultAPI.NEED_RESTORE,
                                    ResultAPI.Code.IAPNeedRestore,
                                    "[HiveIAP] PlayStore finish purchase transaction consume error"
                                ) to null
                            }

                        // Both flags are cleared only after consumption finishes, so a restore
                        // cannot start while this purchase is being consumed.
                        isPurchasing = false
                        isRestoring = false
                        IAPV2Impl.onPurchaseFinish(
                            finalResultApi,
                            finalProduct,
                            gameProduct,
                            iapTransactionId,
                            listener,
                        )
                    }
                }
            } catch (e: Exception) {
                // Catches exceptions raised while building the JSON or calling
                // IAPV2Network.purchase on this thread. Exceptions inside the launched coroutine
                // are not caught here.
                LoggerImpl.e("[HiveIAP] PlayStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: $e")

                isPurchasing = false
                isRestoring = false
                IAPV2Impl.onPurchaseFinish(
                    ResultAPI(
                        ResultAPI.NEED_RESTORE,
                        ResultAPI.Code.IAPNeedRestore,
                        "[HiveIAP] PlayStore purchase Error : $e"
                    ),
                    null,
                    listener,
                )
            }
        } else {
            // 결제 실패에 대한 로그를 남깁니다.
            try {
                // The failure report is best-effort. Its server response is only logged, and an
                // exception is only logged, so the listener below is always told the billing
                // result.
                val data = JSONObject()
                data.put(KEY_receipt, JSONObject.NULL)
                data.put(KEY_pid, gameProduct.gamePid)
                data.put(KEY_price, gameProduct.price)
                data.put(KEY_currency, gameProduct.currency)
                // The market pid comes from the cached product here, because a failed purchase may
                // carry no Purchase object.
                data.put(KEY_market_pid, marketProduct?.productId)
                data.put(KEY_market_purchase_status, 0)
                data.put(KEY_market_fail_msg, billingResult.debugMessage)
                data.put(KEY_request_type, 1)
                data.put(KEY_server_id, Configuration.getServerId())

                data.put(KEY_additionalinfo, listener.additionalInfo)

                IAPV2Network.purchase(data) { result: ResultAPI, _, _: IAP.IAPProduct?, _: String?, _: Boolean ->
                    LoggerImpl.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log) : $result")
                }
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] PlayStore REQUEST_PURCHASE(Fail log) error: $e")
            }

            // Flags are reset and the listener is notified with the billing result regardless of
            // how the failure log went.
            isPurchasing = false
            isRestoring = false
            IAPV2Impl.onPurchaseFinish(
                resultApi,
                null,
                listener,
            )
        }
    }

    /**
     * Shares the object lock with purchase, so checking and setting isRestoring cannot interleave
     * with a purchase starting.
     */
    @Synchronized
    override fun restore(listener: IAPV2Impl.InternalRestoreListener) {
        LoggerImpl.i("[HiveIAP] PlayStore ${BillingClient.ProductType.INAPP} restore")
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] PlayStore ${BillingClient.ProductType.INAPP} restore error: now Purchasing!")
            IAPV2Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPInProgressPurchasing,
                    "[HiveIAP] PlayStore restoreSubscription error: now Purchasing!",
                ),
                null,
                listener,
            )
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] PlayStore ${BillingClient.ProductType.INAPP} restore error: now Restoring!")
            IAPV2Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPInProgressRestoring,
                    "[HiveIAP] PlayStore restoreSubscription error: now Restoring!",
                ),
                null,
                listener,
            )
            return
        }

        // Set before the coroutine is launched, so a purchase arriving immediately after this call
        // is already refused.
        isRestoring = true
        // In-App Google
        CoroutineScope(defaultDispatcher).launch {
            val purchaseType = BillingClient.ProductType.INAPP
            try {
                // Only in-app (consumable) purchases are queried. Subscriptions are not part of
                // this restore.
                val (billingResult, purchaseList) = playStoreHelper.queryPurchasesAsync(purchaseType)

                // A failed query, or a null list with OK, goes to the restore-failure branch
                // below.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                    purchaseList != null
                ) {
                    LoggerImpl.d("[HiveIAP] PlayStore $purchaseType restore query was successful.")

                    // Starts as an UNKNOWN sentinel. The server callbacks update it to the result
                    // that is finally reported when something is restored.
                    var resultSynchronized: ResultAPI = ResultAPI(ResultAPI.UNKNOWN, ResultAPI.Code.CommonUnknown, "UNKNOWN")
                    val plist = ArrayList<Pair<IAP.IAPProduct, String>>()
                    for (purchase in purchaseList) {
                        try {
                            // Looks the purchase up by its first product id, using an empty string
                            // when the purchase or its products are missing. A purchase for which
                            // no game product is found is skipped silently.
                            val product = getProductInfoByMarketPid(purchase?.products?.get(0) ?: "")

                            if (product != null) {
                                val data = JSONObject()
                                val receipt = JSONObject()
                                receipt.put(KEY_purchase_data, purchase?.originalJson)
                                receipt.put(KEY_signature, purchase?.signature)

                                data.put(KEY_receipt, receipt)
                                data.put(KEY_pid, product.gamePid)
                                data.put(KEY_price, product.price)
                                data.put(KEY_currency, product.currency)
                                data.put(KEY_market_pid, purchase?.products?.get(0))
                                data.put(KEY_market_purchase_status, 1)
                                // Request type 2 marks this as a restore sync. Unlike purchase,
                                // there is no caller-supplied additional info, so an explicit JSON
                                // null is sent.
                                data.put(KEY_request_type, 2)
                                data.put(KEY_server_id, Configuration.getServerId())
                                data.put(KEY_additionalinfo, JSONObject.NULL)

                                // plist and resultSynchronized are read as soon as this loop ends,
                                // so only callbacks that have already run by then affect the
                                // outcome.
                                IAPV2Network.purchaseSync(data) { synchronizedResult: ResultAPI, _, gameProduct: IAP.IAPProduct?, iapTransactionId: String?, isTransactionFinish: Boolean ->
                                    LoggerImpl.i("[HiveIAP] PlayStore onRequestNetworkTaskListener REQUEST_PURCHASE: $synchronizedResult")

                                    // A purchase counts as restorable only when the server
                                    // finished the transaction and returned both a product and a
                                    // non-blank transaction id.
                                    if (isTransactionFinish &&
                                        gameProduct != null &&
                                        iapTransactionId != null &&
                                        iapTransactionId.isNotBlank()
                                    ) {
                                        LoggerImpl.i("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask response isTransactionFinish true")
                                        // Each accepted purchase is recorded as a pair of the
                                        // server's game product and its transaction id. These
                                        // drive the consume step.
                                        plist.add(Pair(gameProduct, iapTransactionId))
                                        // An accepted result always overwrites the stored one, so
                                        // a later success replaces earlier failures.
                                        resultSynchronized = synchronizedResult
                                    } else if (resultSynchronized.errorCode < synchronizedResult.errorCode) {
                                        resultSynchronized = synchronizedResult
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            LoggerImpl.w("[HiveIAP] PlayStore Restore synchronizedRequestNetworkTask Exception: $e")
                        }
                    }

                    // With nothing accepted, the method reports RESTORE_NOT_OWNED even if some
                    // syncs failed. resultSynchronized is then discarded.
                    if (plist.isEmpty()) {
                        LoggerImpl.i("[HiveIAP] PlayStore $purchaseType restore not owned.")
                        isRestoring = false
                        IAPV2Impl.onRestoreFinish(
                            ResultAPI(
                                ResultAPI.RESTORE_NOT_OWNED,
                                ResultAPI.Code.IAPNothingToRestore,
                                "[HiveIAP] PlayStore $purchaseType restore not owned",
                            ),
                            null,
                            listener,
                        )
                        return@launch
                    } else {
                        LoggerImpl.i("[HiveIAP] PlayStore $purchaseType restore owned. : ${plist.size}")
                        // Consumption runs in its own coroutine, so exceptions thrown here are not
                        // caught by the surrounding try.
                        CoroutineScope(defaultDispatcher).launch {
                            val restorePurchaseList = arrayListOf<MarketProduct>()
                            val gameProducts = ArrayList<IAP.IAPProduct>()
                            val iapTransactionIds = arrayListOf<String>()
                            val netResult = ArrayList<String>()
                            // Purchases are consumed one at a time, in the order the server
                            // accepted them.
                            plist.forEach {
                                // Consumes by the game product's marketPid, which comes from the
                                // server response, not from the Play Purchase.
                                val consumeResult =
                                    playStoreHelper.awaitConsumePurchase(it.first.marketPid)

                                if (consumeResult.first.responseCode == BillingClient.BillingResponseCode.OK) {
                                    LoggerImpl.i("[HiveIAP] PlayStore restore awaitConsumePurchase successful")

                                    // A product is reported only if it is in the Play cache. The
                                    // four lists grow together, so index i of each list refers to
                                    // the same restored purchase.
                                    playStoreProducts[it.first.marketPid]?.also { restoredPurchase ->
                                        restoredPurchase.receipt = consumeResult.second?.originalJson
                                        restorePurchaseList.add(restoredPurchase)
                                        gameProducts.add(it.first)
                                        iapTransactionIds.add(it.second)
                                        // netResult gets one empty string per restored item to
                                        // stay aligned with the other lists.
                                        netResult.add("")
                                    }
                                } else {
                                    // A failed consume leaves the purchase owned on Play, so a
                                    // later restore can pick it up again. It is simply left out of
                                    // this report.
                                    LoggerImpl.w("[HiveIAP] PlayStore restore transaction consume error")
                                }
                            }

                            LoggerImpl.i("[HiveIAP] PlayStore restore consume end: ${plist.size}")

                            isRestoring = false
                            // The reported result is resultSynchronized even when some consumes
                            // failed. In that case the lists may be shorter than plist, or empty.
                            IAPV2Impl.onRestoreFinish(
                                resultSynchronized,
                                restorePurchaseList,
                                gameProducts,
                                iapTransactionIds,
                                netResult,
                                listener,
                            )
                        }
                    }
                } else {
                    // A failed purchase query ends the restore immediately, and the response code
                    // and debug message are kept in the error.
                    val msg =
                        "[HiveIAP] PlayStore $purchaseType restore queryPurchases failed: ${billingResult.responseCode} (${billingResult.debugMessage})"
                    LoggerImpl.w(msg)
                    isRestoring = false
                    IAPV2Impl.onRestoreFinish(
                        ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailRestore, msg),
                        null,
                        listener,
                    )
                }
            } catch (e: Throwable) {
                // Catches anything thrown by the query or by the outer loop outside its own try,
                // so isRestoring is cleared and the listener is always called on those paths.
                val msg = "[HiveIAP] PlayStore $purchaseType restore queryPurchases exception: $e"
                LoggerImpl.w(msg)
                isRestoring = false
                IAPV2Impl.onRestoreFinish(
                    ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailRestore, msg),
                    null,
                    listener,
                )
            }
        }
    }
}
