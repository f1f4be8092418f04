/*
 * Connects the Oppo game-center SDK to the shared IAP v4 flow. marketConnect checks that the SDK
 * is available and that pids are configured. purchase fetches the Oppo ssoid when none is cached
 * and then hands off to internalPurchase, which pays through doPay and records a pending
 * transaction in IapV4Impl.TransactionInfo. restore reports the still-pending Oppo transactions as
 * receipts, and transactionFinish rebuilds the receipt for one pid and deletes its record. The
 * shared isPurchasing and isRestoring flags make purchase and restore reject new calls while
 * either is set, and transactionFinish clears both.
 */
package com.galvivo.iapv4.oppo

import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.callback.ApiCallback
import com.nearme.game.sdk.common.model.biz.PayInfo
import java.util.UUID
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject

internal object OppoStore : BaseMarketAPI() {
    /**
     * Created in marketConnect; being lateinit, reading it before marketConnect has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var oppoStoreHelper: OppoStoreHelper

    /**
     * Oppo ssoid cached from doGetTokenAndSsoid; it stays null when that request fails or its JSON
     * has no "ssoid", and purchase then retries the fetch on the next call.
     */
    internal var oppoUid: String? = null
    /**
     * Set by restore when at least one Oppo transaction is stored, cleared at the end of
     * finishRestoreTransaction and by transactionFinish.
     */
    private var isRestoring = false
    /**
     * Set just before doPay, cleared in either doPay callback and by transactionFinish; it is not
     * set while the ssoid fetch is still running.
     */
    internal var isPurchasing = false

    /**
     * Turns every stored Oppo transaction into a receipt, skipping any whose receipt fails to
     * parse or whose pid has no product info; for example, two records where one has a blank
     * receipt yield a one-item SUCCESS result, and zero usable records yield RESTORE_NOT_OWNED.
     */
    private fun finishRestoreTransaction(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] OppoStore finish restore transaction")

        val productDataList: ArrayList<IAPV4.IAPV4Receipt> = ArrayList()

        for (i in IapV4Impl.TransactionInfo.get()) {
            if (i.marketId == IAPV4.IAPV4Type.OPPO_APPMARKET.value) {
                // OppoStorePurchaseInfo throws on a null, blank or malformed receipt; mapping that
                // to null lets one bad record be skipped instead of ending the whole restore.
                val purchaseInfo = try {
                    OppoStorePurchaseInfo(i.receipt)
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] OppoStore invalid response data: $e")
                    null
                }

                val productInfo = getProductInfo(i.marketPid)

                if (productInfo == null || purchaseInfo == null) {
                    LoggerImpl.w("[HiveIAP] OppoStore invalid response data")
                    continue
                }
                // A transaction without a payload is reported with an empty string rather than
                // null.
                val iapPayload = i.iapPayload ?: ""
                val productData = OppoStoreReceipt(productInfo, purchaseInfo, iapPayload)
                productDataList.add(productData)
            }
        }

        if (productDataList.isEmpty()) {
            LoggerImpl.i("[HiveIAP] OppoStore restore not owned.")

            // Cleared before the listener runs, so a purchase or restore started from inside the
            // listener is not rejected as in progress.
            isRestoring = false

            val resultAPI = ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore, "(OppoStore restore not owned)")
            IapV4Impl.onRestoreFinish(resultAPI, null, listener)
            return
        }

        isRestoring = false
        LoggerImpl.i("[HiveIAP] OppoStore restore success: ${productDataList.size}")
        val resultAPI = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] OppoStore restore success: ${productDataList.size}")
        IapV4Impl.onRestoreFinish(resultAPI, productDataList, listener)
    }

    /**
     * Second stage of purchase, reached with or without a cached ssoid; it validates the pid,
     * builds the PayInfo and reports the doPay outcome to the listener.
     */
    internal fun internalPurchase(marketPid: String, iapPayload: String?, listener: IAPV4.IAPV4PurchaseListener) {
        val pInfo = getProductInfo(marketPid)

        LoggerImpl.i("[HiveIAP] OppoStore purchase marketPid: $marketPid")

        // Exits before isPurchasing is set, so an unknown or blank pid leaves the store free for
        // the next call.
        if (marketPid.isBlank() || pInfo == null) {
            LoggerImpl.w("[HiveIAP] OppoStore purchase error: need product info for market pid: $marketPid")
            val resultAPI = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4EmptyParamMarketPID, "(OppoStore purchase error: need product info for market pid)")
            IapV4Impl.onPurchaseFinish(resultAPI, null, listener)
            return
        }


        isPurchasing = true

        // The store amount is the product price times 100, rounded to Int; a price of 6.0 is
        // sent as 600.
        val price = (pInfo.price * 100).roundToInt()

        // Rounding rather than truncating matters for prices not exact in binary: 19.99 * 100 is
        // 1998.999..., which becomes 1999.
        LoggerImpl.i("[HiveIAP] OppoStore purchase price: ${pInfo.price}")
        LoggerImpl.i("[HiveIAP] OppoStore purchase amount: $price")

        // Attach data sent to the market holds the pid, the ssoid (JSON null when none was
        // fetched) and the app id; a JSONException here is only printed, and whatever was already
        // put is still sent.
        val attachInfo = JSONObject()

        try {
            attachInfo.put(HiveKeys.KEY_market_pid, marketPid)
            attachInfo.put(HiveKeys.KEY_oppoUid, oppoUid ?: JSONObject.NULL)
            attachInfo.put(HiveKeys.KEY_appId, Configuration.appId)

            LoggerImpl.i("[HiveIAP] OppoStore purchase attachInfo: $attachInfo")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // A new random order id per purchase; it is also written into the locally built receipt on
        // success.
        val orderId = UUID.randomUUID().toString()
        val payInfo = PayInfo(orderId, attachInfo.toString(), price)
        payInfo.productDesc = pInfo.description
        payInfo.productName = pInfo.title
        payInfo.callbackUrl = UrlManager.ChinaMarketCallbackUrl.oppo

        LoggerImpl.i("[HiveIAP] OppoStore purchase orderId: $orderId")
        LoggerImpl.i("[HiveIAP] OppoStore purchase productName: ${pInfo.title}")
        LoggerImpl.i("[HiveIAP] OppoStore purchase productDesc: ${pInfo.description}")
        LoggerImpl.i("[HiveIAP] OppoStore purchase callbackUrl: ${UrlManager.ChinaMarketCallbackUrl.oppo}")

        // The payment result arrives asynchronously through one of the two callbacks below.
        GameCenterSDK.getInstance().doPay(HiveCoreInitializer.initContext, payInfo, object : ApiCallback {
            override fun onSuccess(resultMsg: String) {
                LoggerImpl.i("[HiveIAP] OppoStore purchase onSuccess resultMsg : $resultMsg")
                /**
                 * 소비 시 사용할 정보 셋팅한다.
                 */
                val purchaseInfoJson = JSONObject()

                // The receipt is built locally from the order id, the Hive uid and vid when
                // non-blank, the pid and the ssoid, then parsed back by OppoStorePurchaseInfo.
                try {
                    purchaseInfoJson.put(HiveKeys.KEY_orderId, orderId)

                    val hiveAccount = HiveLifecycle.account
                    if (!hiveAccount.uid.isNullOrBlank()) {
                        purchaseInfoJson.put(HiveKeys.KEY_uid, hiveAccount.uid)
                    }
                    if (!hiveAccount.vid.isNullOrBlank()) {
                        purchaseInfoJson.put(HiveKeys.KEY_vid, hiveAccount.vid)
                    }
                    purchaseInfoJson.put(HiveKeys.KEY_productId, marketPid)

                    if (!oppoUid.isNullOrBlank()) {
                        purchaseInfoJson.put(HiveKeys.KEY_oppoUid, oppoUid)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val purchaseInfo = OppoStorePurchaseInfo(purchaseInfoJson.toString())
                // The transaction is stored under the Oppo market id and pid with the receipt
                // JSON, so restore can list it and transactionFinish can find and remove it; it
                // stays stored until transactionFinish runs.
                val transactionData = IapV4Impl.TransactionInfo.Transaction(IAPV4.IAPV4Type.OPPO_APPMARKET.value, marketPid).apply {
                    serverId = Configuration.serverId
                    this.iapPayload = iapPayload
                    purchaseVid = purchaseInfo.vid
                    receipt = purchaseInfo.originalJson
                }
                IapV4Impl.TransactionInfo.add(transactionData)

                val productData = OppoStoreReceipt(pInfo, purchaseInfo, iapPayload, false)

                val resultAPI = ResultAPI()
                IapV4Impl.onPurchaseFinish(resultAPI, productData, listener)
                isPurchasing = false
            }

            // No transaction is recorded on failure; result code 1004 maps to CANCELED and every
            // other code to RESPONSE_FAIL.
            override fun onFailure(resultMsg: String, resultCode: Int) {
                LoggerImpl.i("[HiveIAP] OppoStore purchase onFailure resultMsg : $resultMsg, resultCode : $resultCode")

                // 1004: user canceled
                if ((1004 == resultCode)) {
                    val resultAPI = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4CancelPayment, "(OppoStore resultCode:$resultCode)")
                    IapV4Impl.onPurchaseFinish(resultAPI, null, listener)
                } else {
                    val resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4FailPayment, "(OppoStore resultCode:$resultCode)")
                    IapV4Impl.onPurchaseFinish(resultAPI, null, listener)
                }

                isPurchasing = false
            }
        })
    }

    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] OppoStore getProductInfo")

        internalProductInfo("OppoStore", ArrayList(), listener)
    }

    /**
     * Builds a fresh helper on each call; every one of the three outcomes reports OPPO_APPMARKET
     * as the market type, and only the last sets isInitialized to true.
     */
    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] OppoStore marketConnect")

        oppoStoreHelper = OppoStoreHelper()

        val marketTypes: ArrayList<IAPV4.IAPV4Type> = ArrayList()
        marketTypes.add(IAPV4.IAPV4Type.OPPO_APPMARKET)

        if (!oppoStoreHelper.checkOppoSDKAvailable()) {
            LoggerImpl.e("[HiveIAP] OppoStore checkOppoSDKAvailable is false.")

            isInitialized = false
            val resultAPI = ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4NotSupportedMarket, "(OppoStore initialize not supported market)")
            listener.onIAPV4MarketInfo(resultAPI, marketTypes)
            return
        }

        // Having neither product nor subscription pids is reported with the NETWORK /
        // IAPV4FailMarketConnect result.
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] OppoStore pids is nothing.")

            isInitialized = false
            val resultAPI = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, "(OppoStore pids is nothing)")
            listener.onIAPV4MarketInfo(resultAPI, marketTypes)
            return
        }

        for (i in market.marketPidList) {
            LoggerImpl.i(null, "[HiveIAP] OppoStore pid : $i")
        }

        isInitialized = true

        val resultAPI = ResultAPI()
        listener.onIAPV4MarketInfo(resultAPI, marketTypes)
    }

    override fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4.IAPV4PurchaseListener) {
        // A second purchase is refused while a payment or a restore is running.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] OppoStore purchase error: now Purchasing!")

            val resultAPI = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, "(OppoStore purchase error: now Purchasing!)")
            IapV4Impl.onPurchaseFinish(resultAPI, null, listener)
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] OppoStore purchase error: now Restoring!")

            val resultAPI = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressRestoring, "(OppoStore purchase error: now Restoring!)")
            IapV4Impl.onPurchaseFinish(resultAPI, null, listener)
            return
        }

        LoggerImpl.d("[HiveIAP] OppoStore purchase")

        // The payment goes ahead whether or not the ssoid fetch succeeds; on a failed fetch or a
        // JSON without "ssoid", oppoUid keeps its old value and attachInfo carries JSON null.
        if (oppoUid.isNullOrBlank()) {
            // Get Token for oppoUid
            GameCenterSDK.getInstance().doGetTokenAndSsoid(object : ApiCallback {
                override fun onSuccess(content: String) {
                    LoggerImpl.i("[HiveIAP] OppoStore getOppoUid success")
                    try {
                        val jsonObject = JSONObject(content)
                        LoggerImpl.i("[HiveIAP] OppoStore getOppoUid json " + jsonObject)
                        oppoUid = jsonObject.getString("ssoid")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    internalPurchase(marketPid, iapPayload, listener)
                }

                override fun onFailure(content: String, resultCode: Int) {
                    LoggerImpl.i("[HiveIAP] OppoStore getOppoUid fail content : $content, resultCode : $resultCode")
                    internalPurchase(marketPid, iapPayload, listener)
                }
            })
        } else {
            internalPurchase(marketPid, iapPayload, listener)
        }
    }

    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] OppoStore restore")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] OppoStore restore error: now Purchasing!")

            val resultAPI = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, "(OppoStore restore error: now Purchasing!)")
            IapV4Impl.onRestoreFinish(resultAPI, null, listener)
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] OppoStore restore error: now Restoring!")

            val resultAPI = ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressRestoring, "(OppoStore restore error: now Restoring!)")
            IapV4Impl.onRestoreFinish(resultAPI, null, listener)
            return
        }

        /**
         * 자동 결제 복원이 있는 게 아닌이상 유저 입장에서는 Restore 의미가 없을 수 있다.
         * 따라서 Oppo Market에서는 Market을 통한 결제 transaction 중 종료되지 않은 것이 있는지를
         * 확인하는 것으로 대체.
         */
        for (i in IapV4Impl.TransactionInfo.get()) {
            // Any single stored Oppo transaction is enough to set the flag; the loop does not stop
            // early, so extra matches only set it again.
            if (i.marketId == IAPV4.IAPV4Type.OPPO_APPMARKET.value) {
                isRestoring = true
            }
        }

        // finishRestoreTransaction can still answer RESTORE_NOT_OWNED when every stored Oppo
        // record fails to parse.
        if (isRestoring) {
            finishRestoreTransaction(listener)
        } else {
            LoggerImpl.i("[HiveIAP] OppoStore restore transaction is nothing")
            val resultAPI = ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore, "(OppoStore RESTORE_NOT_OWNED)")
            IapV4Impl.onRestoreFinish(resultAPI, null, listener)
        }
    }

    /**
     * Looks up the stored transaction by market id and pid and returns its receipt; the record is
     * removed even when it cannot be parsed, so it no longer shows up in restore, and an unknown
     * pid yields RESPONSE_FAIL.
     */
    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] OppoStore transactionFinish : $marketPid")

        var resultAPI: ResultAPI?
        var productData: OppoStoreReceipt? = null

        val transactionData = IapV4Impl.TransactionInfo.get(IAPV4.IAPV4Type.OPPO_APPMARKET.value, marketPid)

        if (transactionData != null) {
            val purchaseInfo = try {
                OppoStorePurchaseInfo(transactionData.receipt)
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] OppoStore invalid transaction data: $e")
                null
            }

            val productInfo = getProductInfo(transactionData.marketPid)

            if (productInfo == null || purchaseInfo == null) {
                LoggerImpl.w("[HiveIAP] OppoStore invalid transaction data")

                resultAPI =
                    ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ResponseError, "(OppoStore invalid response data)")
            } else {
                LoggerImpl.dL("[HiveIAP] OppoStore transaction consume : $transactionData")
                LoggerImpl.dR("[HiveIAP] OppoStore transaction consume : ${transactionData.marketPid}")

                resultAPI = ResultAPI()
                productData = OppoStoreReceipt(productInfo, purchaseInfo, transactionData.iapPayload ?: "")
            }

            IapV4Impl.TransactionInfo.remove(transactionData)
        } else {
            LoggerImpl.w("[HiveIAP] OppoStore transactionFinish consume - not owned purchase item : $marketPid")
            resultAPI =
                ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ResponseError, "(OppoStore transactionFinish - not owned purchase item : $marketPid)")
        }

        // Both flags are cleared on every path, including the not-owned one.
        isPurchasing = false
        isRestoring = false

        IapV4Impl.onTransactionFinish(resultAPI, marketPid, productData, listener)
    }
}
