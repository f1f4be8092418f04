/*
 * Connects the shared IAPV4 market API to the Samsung in-app purchase SDK through a single
 * GalaxyStoreHelper. marketConnect fills galaxyStoreProducts from the SDK's product details, and
 * the two getProductInfo overrides read that cache back. Purchase, restore and transactionFinish
 * call the helper asynchronously and turn each SDK error code into a ResultAPI, building receipts
 * only for products that getProductInfo resolves. The isPurchasing and isRestoring flags let one
 * purchase and one restore run at a time; the SDK callbacks and onDestroy clear them. A purchase
 * needs marketConnect to have succeeded first, because it also requires the product to be in
 * galaxyStoreProducts.
 */
package com.galvivo.iapv4.samsung

import android.app.Activity
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4PurchaseParam
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * A Kotlin object, so the helper, the product cache and the two progress flags are shared by every
 * caller in the process.
 */
internal object GalaxyStore : BaseMarketAPI() {

    /**
     * Set only after a purchase passes validation, and cleared in the SDK callback just before the
     * result is reported.
     */
    private var isPurchasing: Boolean = false
    private var isRestoring: Boolean = false

    /**
     * Created with HiveCoreInitializer.initContext when the object is first accessed, so that
     * context is read once at that moment.
     */
    private val galaxyStoreHelper = GalaxyStoreHelper(HiveCoreInitializer.initContext)
    /**
     * Keyed by the SDK itemId; marketConnect overwrites entries with the same id and this object
     * never removes any.
     */
    private val galaxyStoreProducts: ConcurrentHashMap<String, GalaxyStoreProduct> = ConcurrentHashMap()

    init {
        LoggerImpl.d("[HiveIAP] create GalaxyStore")
    }

    private fun internalPurchase(
        marketPid: String,
        iapPayload: String?,
        listener: IAPV4PurchaseListener
    ) {
        // A second purchase is rejected without touching the flag, so the running purchase still
        // owns it and clears it in its own callback.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] GalaxyStore purchase error: now Purchasing!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] GalaxyStore purchase error: now Purchasing!"
                ), null, listener
            )
            return
        }

        // Both lookups must succeed; the cache is consulted only when getProductInfo found the
        // pid, so the cache value stays null whenever productInfo is null.
        val productInfo = getProductInfo(marketPid)
        val galaxyStoreProductRequest = if (productInfo != null) {
            LoggerImpl.i("[HiveIAP] GalaxyStore purchase marketPid: $marketPid")
            galaxyStoreProducts[marketPid]
        } else {
            null
        }

        // A blank pid is rejected here even if both lookups returned something.
        if (marketPid.isNotBlank() && productInfo != null && galaxyStoreProductRequest != null) {
            LoggerImpl.i("[HiveIAP] GalaxyStore Purchasing")
            isPurchasing = true

            // The payload sent to the SDK is JSON holding only the account uuid; the caller's
            // iapPayload is not sent and is attached to the receipt instead.
            val jsonObject = JSONObject().put(HiveKeys.KEY_account_uuid, HiveLifecycle.getAccount().getAccountUuid())

            galaxyStoreHelper.purchaseItem(marketPid, jsonObject.toString()) { errorVo, purchaseVo ->
                val resultResponse: ResultAPI
                val receipt: GalaxyStoreReceipt?

                when (errorVo.errorCode) {
                    // network unavailable or timeout
                    -1011, -1010, -1008 -> {
                        resultResponse = ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.IAPV4NetworkError,
                            "[HiveIAP] GalaxyStore network of timeout error. : " + errorVo.dump()
                        )
                        receipt = null
                    }
                    // success
                    0 -> {
                        // A success code without purchase data is reported as a payment failure,
                        // so a receipt is never built without a PurchaseVo.
                        if (purchaseVo != null) {
                            receipt = GalaxyStoreReceipt(productInfo, purchaseVo, iapPayload, false)
                            resultResponse = ResultAPI()
                        } else {
                            resultResponse = ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPV4FailPayment,
                                "[HiveIAP] GalaxyStore Purchase success but store sdk error. PurchaseVo not exist."
                            )
                            receipt = null
                        }
                    }
                    // canceled by user
                    1 -> {
                        resultResponse = ResultAPI(
                            ResultAPI.CANCELED,
                            ResultAPI.Code.IAPV4CancelPayment,
                            "[HiveIAP] GalaxyStore purchase canceled."
                        )
                        receipt = null
                    }
                    -1004 -> {
                        // Uses the same IN_PROGRESS category and code as the local guard above, so
                        // the listener gets the same category and code whether the SDK or this
                        // object refused.
                        resultResponse = ResultAPI(
                            ResultAPI.IN_PROGRESS,
                            ResultAPI.Code.IAPV4InProgressPurchasing,
                            "[HiveIAP] GalaxyStore store in progress. : " + errorVo.dump()
                        )
                        receipt = null
                    }
                    -1003 -> {
                        // Both this code and the 9010 case of -1002 ask the caller to run a
                        // restore instead of retrying the purchase.
                        resultResponse = ResultAPI(
                            ResultAPI.NEED_RESTORE,
                            ResultAPI.Code.IAPV4NeedRestore,
                            "[HiveIAP] GalaxyStore need restore."
                        )
                        receipt = null
                    }
                    -1002 -> {
                        // Only a details string containing 9010 becomes NEED_RESTORE; a null
                        // details string makes the safe call yield null, the comparison with true
                        // is false, and the generic failure is reported.
                        if (errorVo.errorDetailsString?.contains("9010") == true) {
                            resultResponse = ResultAPI(
                                ResultAPI.NEED_RESTORE,
                                ResultAPI.Code.IAPV4NeedRestore,
                                "[HiveIAP] GalaxyStore need restore.."
                            )
                            receipt = null
                        } else {
                            resultResponse = ResultAPI(
                                ResultAPI.RESPONSE_FAIL,
                                ResultAPI.Code.IAPV4FailPayment,
                                "[HiveIAP] GalaxyStore purchase common failed. : " + errorVo.dump()
                            )
                            receipt = null
                        }
                    }
                    else -> {
                        resultResponse = ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4FailPayment,
                            "[HiveIAP] GalaxyStore purchase failed. : " + errorVo.dump()
                        )
                        receipt = null
                    }
                }

                // The flag is reset before IapV4Impl sees the result, in every branch of the when
                // above.
                isPurchasing = false
                IapV4Impl.onPurchaseFinish(resultResponse, receipt, listener)
            }

        } else {
            LoggerImpl.wL("[HiveIAP] GalaxyStore purchase error: need product info for market pid: $marketPid, $productInfo, $galaxyStoreProductRequest")
            LoggerImpl.wR("[HiveIAP] GalaxyStore purchase error: need product info for market pid: ")
            // A blank pid, an unknown pid and a pid missing from the cache all report
            // IAPV4EmptyParamMarketPID.
            IapV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4EmptyParamMarketPID,
                    "[HiveIAP] GalaxyStore purchase error: need product info for market pid"
                ), null, listener
            )
        }
    }

    /**
     * productType is passed straight to getOwnedList; restore sends "item" and restoreSubscription
     * sends "subscription".
     */
    private fun internalRestore(
        productType: String,
        listener: IAPV4RestoreListener
    ) {
        // As with purchases, a rejected restore leaves the flag to the restore that is already
        // running.
        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] GalaxyStore restore error: in progress restoring!")
            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressRestoring,
                    "[HiveIAP] GalaxyStore restore error: in progress restoring!"
                ), null, listener
            )
            return
        }

        LoggerImpl.i("[HiveIAP] GalaxyStore Restoring")
        isRestoring = true
        galaxyStoreHelper.getOwnedList(productType) { errorVo, vos ->
            val resultResponse: ResultAPI
            val receipts: ArrayList<IAPV4Receipt>?

            if (errorVo.errorCode == 0) {
                // On success the receipt list is always non-null, even when nothing is owned.
                receipts = ArrayList()
                if (!vos.isNullOrEmpty()) {
                    for (ownedProductVo in vos) {
                        // Owned products unknown to getProductInfo are skipped; for example, 3
                        // owned items with 1 unknown give 2 receipts and a success, while 3
                        // unknown give an empty list and IAPV4NothingToRestore.
                        val productInfo = getProductInfo(ownedProductVo.itemId)
                        if (productInfo != null) {
                            // The PurchaseVo is rebuilt from the owned product's JSON string; no
                            // iapPayload is attached to restored receipts.
                            receipts.add(GalaxyStoreReceipt(productInfo, PurchaseVo(ownedProductVo.jsonString)))
                        }
                    }
                    resultResponse = if (receipts.isEmpty()) ResultAPI(
                        ResultAPI.RESTORE_NOT_OWNED,
                        ResultAPI.Code.IAPV4NothingToRestore
                    ) else ResultAPI()
                } else {
                    resultResponse = ResultAPI(
                        ResultAPI.RESTORE_NOT_OWNED,
                        ResultAPI.Code.IAPV4NothingToRestore
                    )
                }
            } else {
                // On an SDK error the receipt list is null rather than empty.
                resultResponse = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4FailToRestore,
                    "[HiveIAP] GalaxyStore restore failed. ${errorVo.dump()}"
                )
                receipts = null
            }

            isRestoring = false
            IapV4Impl.onRestoreFinish(resultResponse, receipts, listener)
        }
    }

    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] GalaxyStore getProductInfo")
        // Filters the cache to type "item" and copies the matches into a new list; before a
        // successful marketConnect the list is empty.
        internalProductInfo("GalaxyStore", ArrayList(galaxyStoreProducts.values.filter { it.galaxyProduct.type == "item" }), listener)
    }

    override fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] GalaxyStore getSubscriptionProductInfo")
        // Same as above for type "subscription".
        internalSubscriptionProductInfo("GalaxyStore", ArrayList(galaxyStoreProducts.values.filter { it.galaxyProduct.type == "subscription" }), listener)
    }

    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.i("[HiveIAP] GalaxyStore marketConnect")
        // Every outcome below reports this one-element list holding SAMSUNG_GALAXYSTORE.
        val stores = ArrayList<IAPV4Type>().apply {
            add(IAPV4Type.SAMSUNG_GALAXYSTORE)
        }

        // Only when both pid lists are empty does this fail before the SDK is called; the failure
        // is reported under the NETWORK category.
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] GalaxyStore product ids is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.IAPV4FailMarketConnect,
                    "[HiveIAP] GalaxyStore product ids is nothing"
                ), stores
            )
            return
        }

        market.marketPidList.forEach { pid ->
            LoggerImpl.i("[HiveIAP] GalaxyStore consumable pid : $pid")
        }

        market.marketSubscriptionPidList.forEach { pid ->
            LoggerImpl.i("[HiveIAP] GalaxyStore subs pid : $pid")
        }

        // Every product the SDK returns is cached, not only the configured pids, and isInitialized
        // follows the outcome of this call.
        galaxyStoreHelper.getProductsDetails("") { errorVo, productVos ->
            if (!productVos.isNullOrEmpty()) {
                // An exception while building GalaxyStoreProduct entries marks the market
                // uninitialized, but entries added before it stay in the cache.
                try {
                    LoggerImpl.i("[HiveIAP] GalaxyStore productData Size: " + productVos.size)
                    productVos.forEach { productVo ->
                        galaxyStoreProducts[productVo.itemId] = GalaxyStoreProduct(productVo).also {
                            LoggerImpl.d("[HiveIAP] GalaxyStore GalaxyStoreProduct: $it")
                        }
                    }
                    isInitialized = true
                    listener.onIAPV4MarketInfo(ResultAPI(), stores)

                } catch (e: Exception) {
                    isInitialized = false
                    listener.onIAPV4MarketInfo(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4FailMarketConnect,
                            "GalaxyStore response exception. $e"
                        ), stores
                    )
                }
            } else {
                // A null or empty product list counts as a failure whatever the error code.
                isInitialized = false
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4FailMarketConnect,
                        "GalaxyStore response failed. ${errorVo.dump()}"
                    ), stores
                )
            }
        }
    }

    /**
     * Resets both flags so a request whose callback never arrived cannot block the next session;
     * the product cache is kept, and the helper is disposed before the base class runs its own
     * cleanup.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] GalaxyStore destroy")
        isInitialized = false
        isPurchasing = false
        isRestoring = false
        galaxyStoreHelper.disposeIapHelper()
        super.onDestroy(activity)
    }

    override fun purchase(
        marketPid: String,
        iapPayload: String?,
        listener: IAPV4PurchaseListener
    ) {
        LoggerImpl.d("[HiveIAP] GalaxyStore purchase")
        internalPurchase(marketPid, iapPayload, listener)
    }

    /**
     * Only marketPid and iapPayload are taken from the param; the request follows the same path as
     * a one-time purchase.
     */
    override fun purchaseSubscription(param: IAPV4PurchaseParam, listener: IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] GalaxyStore purchaseSubscriptionUpdate")
        internalPurchase(param.marketPid, param.iapPayload, listener)
    }

    override fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] GalaxyStore restore")
        internalRestore("item", listener)
    }

    override fun restoreSubscription(listener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] GalaxyStore restoreSubscription")
        internalRestore("subscription", listener)
    }

    override fun transactionFinish(
        marketPid: String,
        listener: IAPV4TransactionFinishListener
    ) {
        LoggerImpl.d("[HiveIAP] GalaxyStore transactionFinish : $marketPid")
        // No progress flag guards this call, so several consumes can be pending at once.
        galaxyStoreHelper.consumeItem(marketPid) { errorVo, ownedProductVo ->
            val resultResponse: ResultAPI
            val receipt: GalaxyStoreReceipt?

            if (errorVo.errorCode == 0 && ownedProductVo != null) {
                // The result is a success even when getProductInfo does not know the item, in
                // which case the receipt is null; no iapPayload is attached.
                receipt  = getProductInfo(ownedProductVo.itemId)?.let {
                    GalaxyStoreReceipt(it, PurchaseVo(ownedProductVo.jsonString))
                }
                resultResponse = ResultAPI()
            } else {
                receipt = null
                // An SDK error and a success without an owned product both report
                // IAPV4FinishMarketPidEmpty, and the SDK error dump is appended to the message.
                resultResponse = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4FinishMarketPidEmpty,
                    "[HiveIAP] GalaxyStore transactionFinish - not owned purchase item($marketPid) : " + errorVo.dump()
                )
            }
            // The requested marketPid is passed on as given, not the itemId the SDK returned.
            IapV4Impl.onTransactionFinish(resultResponse, marketPid, receipt, listener)
        }
    }
}
