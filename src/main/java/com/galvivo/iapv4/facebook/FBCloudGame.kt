/*
 * Connects the IAPV4 market layer to a cloud game store, reached only through fbCloudGameHelper.
 * marketConnect waits for the helper to be ready, loads the store catalog into fbCloudGameProducts
 * and sets isInitialized. After that, purchase, restore and transactionFinish look up each pid
 * twice: once through the base class getProductInfo and once in the cached catalog. They wrap the
 * helper's purchase objects in FBCloudGameReceipt and report through the IapV4Impl finish
 * callbacks. The isPurchasing and isRestoring flags turn away any purchase or restore that arrives
 * while either one is still waiting on the helper.
 */
package com.galvivo.iapv4.facebook

import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.HiveActivity
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Because this is an object, a single instance holds the catalog cache and both busy flags for the
 * whole process, and they carry over between marketConnect calls.
 */
internal object FBCloudGame: BaseMarketAPI() {
    init {
        LoggerImpl.d("[HiveIAP] create FBCloudGame")
    }

    /**
     * The helper is built on first use. It takes the application context from
     * HiveCoreInitializer.initContext and falls back to the most recent activity's application
     * context when that one is null.
     */
    private val fbCloudGameHelper: FBCloudGameHelper by lazy {
        FBCloudGameHelper(HiveCoreInitializer.initContext.applicationContext
                ?: HiveActivity.getRecentActivity().applicationContext)
    }

    /**
     * The cache is keyed by productID and filled only by a successful getCatalog in marketConnect.
     * Entries are added or overwritten there, and no code shown here removes them.
     */
    private val fbCloudGameProducts = ConcurrentHashMap<String, FBCloudGameProduct>()
    /**
     * isPurchasing is set just before helper.purchase and cleared in its callback. While it is
     * true, both purchase and restore answer IN_PROGRESS at once.
     */
    private var isPurchasing = false
    private var isRestoring = false

    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.i("[HiveIAP] FBCloudGame productInfo")
        // This passes a copy of the cached products. Before any successful marketConnect the list
        // is empty.
        internalProductInfo("FBCloudGame", ArrayList(fbCloudGameProducts.values), listener)
    }

    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.i("[HiveIAP] FBCloudGame marketConnect")

        // The same one-element type list is reported with every marketConnect outcome, whether it
        // succeeds or fails.
        val list: ArrayList<IAPV4Type> = arrayListOf(IAPV4Type.FACEBOOK_CLOUD_GAME)

        // The call stops early only when both pid lists are empty. For example, one subscription
        // pid with no consumable pids still goes on to the helper, although only marketPidList is
        // logged.
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] FBCloudGame product ids is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] FBCloudGame Game pids is nothing"), list)
            return
        } else {
            market.marketPidList.forEach {
                LoggerImpl.i("[HiveIAP] FBCloudGame pid : $it")
            }
        }

        // The readiness result leads to three outcomes: not ready fails, ready and already
        // initialized succeeds at once, and ready but not initialized loads the catalog.
        fbCloudGameHelper.onReady { success ->
            if (success) {
                // A repeat connect after success skips the catalog reload and reports success, so
                // the cache keeps its earlier contents.
                if (isInitialized) {
                    LoggerImpl.d("[HiveIAP] FBCloudGame was isInitialized, skip.")
                    listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] FBCloudGame was isInitialized, skip."), list)
                } else {
                    fbCloudGameHelper.getCatalog { success2, products ->
                        if (success2 && products.isNullOrEmpty().not()) {
                            products?.forEach {
                                fbCloudGameProducts.put(it.productID, it)
                                LoggerImpl.d("[HiveIAP] FBCloudGame consumable Products [${it.productID}]: $it")
                            }

                            // This loop only logs. Configured pids missing from the catalog do not
                            // fail the connect, but a purchase of one of them is rejected later
                            // because its cache entry is null.
                            market.marketPidList.forEach {
                                if (fbCloudGameProducts.containsKey(it)) {
                                    LoggerImpl.d("[HiveIAP] FBCloudGame consumable Products[${it}]: ${fbCloudGameProducts[it]}")
                                } else {
                                    LoggerImpl.d("[HiveIAP] FBCloudGame consumable Products[${it}]: does not exist")
                                }
                            }

                            isInitialized = true
                            LoggerImpl.i("[HiveIAP] FBCloudGame getCatalog was successful. setup finished.")
                            listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] FBCloudGame getCatalog was successful. setup finished."), list)
                        } else {
                            isInitialized = false
                            LoggerImpl.w("[HiveIAP] FBCloudGame getCatalog failed")
                            listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] FBCloudGame getCatalog failed"), list)
                        }
                    }
                }
            } else {
                isInitialized = false

                LoggerImpl.w("[HiveIAP] FBCloudGame connection failed")
                listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] FBCloudGame connection failed"), list)
            }
        }
    }

    override fun purchase(
            marketPid: String,
            iapPayload: String?,
            listener: IAPV4PurchaseListener
    ) {
        // Purchase is refused while either a purchase or a restore is pending, so only one helper
        // transaction runs at a time.
        if (isPurchasing) {
            LoggerImpl.w("[HiveIAP] FBCloudGame purchase error: now Purchasing!")
            IapV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] FBCloudGame purchase error: now Purchasing!"), null, listener)
            return
        } else if (isRestoring) {
            LoggerImpl.w("[HiveIAP] FBCloudGame purchase error: now Restoring!")
            IapV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressRestoring, "[HiveIAP] FBCloudGame purchase error: now Restoring!"), null, listener)
            return
        }

        // Both lookups must find the pid. gameProduct comes from the base class data and
        // marketProduct from the catalog cached by marketConnect.
        val gameProduct = getProductInfo(marketPid)
        val marketProduct = fbCloudGameProducts[marketPid]

        // A blank pid, or a pid missing from either lookup, ends with INVALID_PARAM /
        // IAPV4EmptyParamMarketPID and never reaches the helper. In that case isPurchasing stays
        // false.
        if (marketPid.isNotBlank() && gameProduct != null && marketProduct != null) {
            LoggerImpl.i("[HiveIAP] FBCloudGame Purchasing. marketPid: $marketPid")
            isPurchasing = true

            // The account uuid is sent to the helper as a one-key JSON string, built from the
            // current HiveLifecycle account.
            val debugInfo: String =
                    JSONObject().put(HiveKeys.KEY_account_uuid, HiveLifecycle.getAccount().getAccountUuid()).toString()

            fbCloudGameHelper.purchase(marketPid, debugInfo) { success, error, purchase ->
                val result: ResultAPI
                var receipt: FBCloudGameReceipt? = null

                // A receipt is built only when the helper reports success and also returns a
                // purchase object. Success with a null purchase is still reported as
                // IAPV4FailPayment.
                if (success) {
                    if (purchase != null) {
                        // The last argument is false here, while restore passes true. The game
                        // payload is attached only on this fresh-purchase path.
                        receipt = FBCloudGameReceipt(gameProduct, marketProduct, purchase, iapPayload, false)
                        result = ResultAPI()
                    } else {
                        LoggerImpl.w("[HiveIAP] FBCloudGame Purchase success but store sdk error. FBCloudGamePurchase not exist.")
                        result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, "[HiveIAP] FBCloudGame Purchase success but store sdk error. FBCloudGamePurchase not exist.")
                    }
                } else {
                    if (error != null) {
                        // Three specific helper error codes are mapped to network error, user
                        // cancel and invalid param, matching the log text of each branch. Every
                        // other code falls through to a generic RESPONSE_FAIL.
                        if (error.errorCode == 2581003) {
                            LoggerImpl.w("[HiveIAP] FBCloudGame purchase network failed.")
                            result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4NetworkError, "[HiveIAP] FBCloudGame purchase network failed.")
                        } else if (error.errorCode == 2581004) {
                            LoggerImpl.d("[HiveIAP] FBCloudGame purchase user canceled.")
                            result = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4CancelPayment, "[HiveIAP] FBCloudGame purchase user canceled.")
                        } else if (error.errorCode == 2581006) {
                            val err = "[HiveIAP] FBCloudGame purchase invalid param.\nerror: $error"
                            LoggerImpl.w(err)
                            result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4FailPayment, err)
                        } else {
                            val err = "[HiveIAP] FBCloudGame purchase failed.\nerror: $error"
                            LoggerImpl.w(err)
                            result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, err)
                        }
                    } else {
                        val err = "[HiveIAP] FBCloudGame purchase failed.\nerror: $error"
                        LoggerImpl.w(err)
                        result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, err)
                    }
                }

                // The flag is cleared before onPurchaseFinish, so a listener reached through that
                // call can start a new purchase or restore without being refused.
                isPurchasing = false
                IapV4Impl.onPurchaseFinish(result, receipt, listener)
            }
        } else {
            LoggerImpl.wL("[HiveIAP] FBCloudGame purchase error: need product info for market pid: (marketPid: $marketPid, gameProduct: $gameProduct, marketProduct: $marketProduct")
            LoggerImpl.wR("[HiveIAP] FBCloudGame purchase error: need product info for market pid")
            IapV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4EmptyParamMarketPID, "[HiveIAP] FBCloudGame purchase error: need product info for market pid"), null, listener)
        }
    }

    override fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.i("[HiveIAP] FBCloudGame restore")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] FBCloudGame restore error: now Purchasing!")
            IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] FBCloudGame restore error: now Purchasing!"), null, listener)
            return
        } else if (isRestoring) {
            LoggerImpl.e("[HiveIAP] FBCloudGame restore error: now Restoring!")
            IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressRestoring, "[HiveIAP] FBCloudGame restore error: now Restoring!"), null, listener)
            return
        }

        // The flag is set before the asynchronous call so that a second restore or purchase made
        // while it is pending is refused.
        isRestoring = true

        fbCloudGameHelper.getPurchases { success, error, purchases ->
            val result: ResultAPI
            var receipts: ArrayList<com.galvivo.IAPV4.IAPV4Receipt>? = null

            if (success) {
                // A null or empty purchase list is reported as RESTORE_NOT_OWNED with no message,
                // and receipts stays null.
                if (purchases.isNullOrEmpty().not()) {
                    receipts = arrayListOf()

                    purchases?.forEach {
                        val gameProduct = getProductInfo(it.productID)
                        val marketProduct = fbCloudGameProducts[it.productID]
                        // A purchase whose product is missing from either lookup is logged and
                        // dropped. For example, 3 purchases with 1 unknown product give SUCCESS
                        // with count 2, and if all are unknown the result is RESTORE_NOT_OWNED.
                        if (gameProduct != null && marketProduct != null) {
                            receipts.add(FBCloudGameReceipt(gameProduct, marketProduct, it, null, true))
                        } else {
                            LoggerImpl.e("[HiveIAP] FBCloudGame restored but unknown product: (${it.productID}, $gameProduct, $marketProduct)")
                        }
                    }

                    if (receipts.isEmpty()) {
                        LoggerImpl.i("[HiveIAP] FBCloudGame restore not owned.")
                        result = ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] FBCloudGame restore not owned.")
                    } else {
                        val msg = "[HiveIAP] FBCloudGame restore owned. count: ${receipts.size}"
                        LoggerImpl.i(msg)
                        result = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, msg)
                    }
                } else {
                    result = ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore)
                }
            } else {
                val msg = "[HiveIAP] FBCloudGame restore failed.\n error: $error"
                LoggerImpl.w(msg)
                result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailToRestore, msg)
            }

            // The flag is cleared before onRestoreFinish, for the same re-entry reason as in
            // purchase.
            isRestoring = false
            IapV4Impl.onRestoreFinish(result, receipts, listener)
        }
    }

    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] GalaxyStore transactionFinish : $marketPid")

        // The consume request goes to the helper first. The product lookups run only inside its
        // callback, so a pid missing from either lookup gives IAPV4ProductNotExist after the
        // consume call has already been made.
        fbCloudGameHelper.consumePurchase(marketPid) { success, error, purchase ->
            val gameProduct = getProductInfo(marketPid)
            val marketProduct = fbCloudGameProducts[marketPid]
            var receipt: FBCloudGameReceipt? = null
            val result: ResultAPI

            if (gameProduct != null && marketProduct != null) {
                // A null purchase counts as failure whatever success says, and no receipt is
                // produced.
                if (purchase == null) {
                    LoggerImpl.w("[HiveIAP] FBCloudGame transactionFinish consume failed.")
                    result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ResponseError, "[HiveIAP] FBCloudGame transactionFinish consume failed.")
                } else {
                    if (success) {
                        // This call uses the three-argument receipt constructor, unlike the
                        // five-argument calls in purchase and restore.
                        receipt = FBCloudGameReceipt(gameProduct, marketProduct, purchase)
                        result = ResultAPI()
                    } else {
                        val msg = "[HiveIAP] FBCloudGame transactionFinish consume failed.\nerror: ${error}"
                        LoggerImpl.w(msg)
                        result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ResponseError, msg)
                    }
                }
            } else {
                LoggerImpl.w("[HiveIAP] FBCloudGame transactionFinish consume failed.")
                result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ProductNotExist, "[HiveIAP] FBCloudGame transactionFinish consume failed.")
            }

            // receipt is non-null only when both products exist, the helper reports success and it
            // returns a purchase.
            IapV4Impl.onTransactionFinish(result, marketPid, receipt, listener)
        }
    }
}
