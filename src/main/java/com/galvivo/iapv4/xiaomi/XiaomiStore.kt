/*
 * Connects the IAP layer to the Xiaomi game center SDK and tracks Xiaomi purchases as stored
 * transactions. marketConnect must run first: it creates the helper that purchase relies on and
 * sets isInitialized only when the SDK class is present and some pid is configured. A purchase is
 * handed to miUniPay, and its asynchronous callback records a transaction in
 * IapV4Impl.TransactionInfo whose receipt is JSON built locally. restore, transactionFinish and
 * transactionMultiFinish later read those stored Xiaomi transactions back and turn them into
 * receipts; only the finish calls remove them. The shared isPurchasing and isRestoring flags keep
 * purchases and restores from overlapping, and the finish calls reset both.
 */
package com.galvivo.iapv4.xiaomi

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnPayProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo
import org.json.JSONException
import org.json.JSONObject

internal object XiaomiStore: BaseMarketAPI() {
    /**
     * Assigned only in marketConnect; because it is lateinit, calling purchase before
     * marketConnect throws UninitializedPropertyAccessException.
     */
    internal lateinit var xiaomiStoreHelper: XiaomiStoreHelper
    /**
     * True from just before miUniPay until the pay callback or a transaction finish clears it;
     * while set, both purchase and restore are rejected with IN_PROGRESS.
     */
    private var isPurchasing = false
    /**
     * Set by restore when at least one stored Xiaomi transaction exists and cleared by
     * finishRestoreTransaction or a transaction finish; while set, new purchases and restores are
     * rejected.
     */
    private var isRestoring = false

    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] XiaomiStore marketConnect")

        // A fresh helper is created on every connect, replacing any earlier one.
        xiaomiStoreHelper = XiaomiStoreHelper()

        // create supported market types.
        val markets = ArrayList<IAPV4.IAPV4Type>()
        markets.add(IAPV4.IAPV4Type.XIAOMI_APPSTORE)

        // The SDK is probed by reflection first, so a missing SDK is reported as NOT_SUPPORTED
        // instead of failing on the first MiCommplatform call.
        if (!xiaomiStoreHelper.checkXiaomiSDKAvailable()) {
            LoggerImpl.e("[HiveIAP] XiaomiStore checkXiaomiSDKAvailable is false.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    ResultAPI.Code.IAPV4NotSupportedMarket,
                    "[HiveIAP] XiaomiStore initialize not supported market"
                ), markets
            )
            return
        }

        // Fails only when both lists are empty; for example, an empty marketPidList with one
        // subscription pid still connects, though only marketPidList entries are logged below.
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] XiaomiStore pids is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect,
                    "[HiveIAP] XiaomiStore pids is nothing"
                ), markets
            )
            return
        }
        for (pid in market.marketPidList) {
            LoggerImpl.i(null, "[HiveIAP] XiaomiStore pid : $pid")
        }

        isInitialized = true

        listener.onIAPV4MarketInfo(ResultAPI(), markets)
    }

    override fun purchase(
        marketPid: String,
        iapPayload: String?,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        // Guards run in order (purchase in progress, restore in progress, Xiaomi sign-in), and the
        // first one that fails reports through onPurchaseFinish with a null receipt.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] XiaomiStore purchase error: now Purchasing!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] XiaomiStore purchase error: now Purchasing!"
                ), null, listener)
            return
        }
        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] XiaomiStore purchase error: now Restoring!")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressRestoring,
                    "[HiveIAP] XiaomiStore purchase error: now Restoring!"
                ), null, listener)
            return
        }
        // Reads the SDK's static login flag; no payment is started without a signed-in Xiaomi
        // account.
        if (!xiaomiStoreHelper.checkMiLogin()) {
            LoggerImpl.e("[HiveIAP] XiaomiStore purchase error: need Xiaomi SignIn")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_SESSION,
                    ResultAPI.Code.IAPV4NeedSignIn,
                    "[HiveIAP] XiaomiStore purchase error: need Xiaomi SignIn"
                ), null, listener)
            return
        }
        LoggerImpl.d("[HiveIAP] XiaomiStore purchase")
        internalPurchase(marketPid, iapPayload, listener)
    }

    private fun internalPurchase(
        marketPid: String,
        iapPayload: String?,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        // get product infomation.
        val product = getProductInfo(marketPid)
        LoggerImpl.i("[HiveIAP] XiaomiStore purchase marketPid: $marketPid")

        // A blank pid or a pid without product info fails with INVALID_PARAM before isPurchasing
        // is touched, so the store stays free for the next attempt.
        if (marketPid.isBlank() || product == null) {
            LoggerImpl.w("[HiveIAP] XiaomiStore purchase error: need product info for market pid: $marketPid")
            IapV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4EmptyParamMarketPID,
                    "[HiveIAP] XiaomiStore purchase error: need product info for market pid"
                ), null, listener
            )
        } else {
            // Set before miUniPay so that a second purchase arriving before the callback is
            // rejected.
            isPurchasing = true

            // The count is always 1, and each attempt gets a new random cpOrderId that later goes
            // into the receipt JSON.
            var miBuyInfo = xiaomiStoreHelper.createMiBuyInfo(marketPid, 1)
            var xiaomiUid = xiaomiStoreHelper.getXiaomiUid()
            LoggerImpl.d("[HiveIAP] XiaomiStore internalPurchase cpOrderId ${miBuyInfo.cpOrderId}, xiaomiUid $xiaomiUid")
            // The result arrives asynchronously in XiaomiPayProcessListener, which carries the buy
            // info, Xiaomi uid, product and payload captured here.
            MiCommplatform.getInstance().miUniPay(HiveActivity.recentActivity, miBuyInfo, XiaomiPayProcessListener(miBuyInfo, xiaomiUid, marketPid, product, iapPayload, listener))
        }
    }

    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] XiaomiStore restore")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] XiaomiStore restore error: now Purchasing!")
            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] XiaomiStore restore error: now Purchasing!"
                ), null, listener
            )
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] XiaomiStore restore error: now Restoring!")
            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressRestoring,
                    "[HiveIAP] XiaomiStore restore error: now Restoring!"
                ), null, listener
            )
            return
        }

        // Any stored transaction with the Xiaomi market id marks a restore as started; the loop
        // does not stop early, so the flag is just set again for later matches.
        for (transaction in IapV4Impl.TransactionInfo.get()) {
            if (transaction.marketId == IAPV4.IAPV4Type.XIAOMI_APPSTORE.value) {
                isRestoring = true
            }
        }

        // With no stored Xiaomi transaction, RESTORE_NOT_OWNED is reported with null receipts and
        // isRestoring stays false.
        if (isRestoring) {
            finishRestoreTransaction(listener)
        } else {
            LoggerImpl.i("[HiveIAP] XiaomiStore restore transaction is nothing")
            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.RESTORE_NOT_OWNED,
                    ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] XiaomiStore restore HIVEIAP_RESTORE_NOT_OWNED"
                ), null, listener
            )
        }
    }

    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] XiaomiStore getProductInfo")
        XiaomiStore.internalProductInfo("XiaomiStore", ArrayList(), listener)
    }

    /**
     * Looks up the stored Xiaomi transaction for the pid, rebuilds purchase info from its saved
     * receipt JSON and pairs it with the product. A found transaction is removed whether or not a
     * receipt could be built, so it is not returned by a later restore.
     */
    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] XiaomiStore transactionFinish : $marketPid")

        var result: ResultAPI
        var receipt: XiaomiStoreReceipt? = null
        val transaction = IapV4Impl.TransactionInfo.get(
            IAPV4.IAPV4Type.XIAOMI_APPSTORE.value, marketPid
        )
        if (null == transaction) {
            LoggerImpl.w("[HiveIAP] XiaomiStore transactionFinish consume - not owned purchase item : $marketPid")
            result = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPV4ResponseError,
                "[HiveIAP] XiaomiStore transactionFinish - not owned purchase item : $marketPid"
            )
        } else {
            var xiaomiStorePurchaseInfo: XiaomiStorePurchaseInfo? = null
            // A receipt that fails to parse is only logged and then handled like a missing product
            // below.
            try {
                xiaomiStorePurchaseInfo = XiaomiStorePurchaseInfo(transaction.receipt)
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] XiaomiStore invalid transaction data: $e")
            }

            val product = getProductInfo(transaction.marketPid)
            if (null == product || null == xiaomiStorePurchaseInfo) {
                LoggerImpl.w("[HiveIAP] XiaomiStore invalid transaction data")
                result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4ResponseError,
                    "[HiveIAP] XiaomiStore invalid response data"
                )
            } else {
                LoggerImpl.dL("[HiveIAP] XiaomiStore transaction consume : $transaction")
                LoggerImpl.dR("[HiveIAP] XiaomiStore transaction consume : ${transaction.marketPid}")

                result = ResultAPI()
                // A null payload becomes an empty string in the receipt.
                receipt =
                    XiaomiStoreReceipt(product, xiaomiStorePurchaseInfo, transaction.iapPayload ?: "")
            }

            IapV4Impl.TransactionInfo.remove(transaction)
        }

        // Both flags are cleared even when no transaction was found; this is how an ongoing
        // purchase or restore leaves the busy state.
        isPurchasing = false
        isRestoring = false

        IapV4Impl.onTransactionFinish(result, marketPid, receipt, listener)
    }

    /**
     * Applies the transactionFinish logic to each pid, appending in input order so index i of both
     * lists matches marketPidList[i]. For example, two pids where only the first is stored give
     * [success, RESPONSE_FAIL] and [receipt, null].
     */
    override fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4.IAPV4TransactionMultiFinishListener) {
        LoggerImpl.d("[HiveIAP] XiaomiStore transactionMultiFinish")

        var resultList = ArrayList<ResultAPI>()
        var receiptList = ArrayList<IAPV4.IAPV4Receipt?>()

        for( marketPid in marketPidList){
            LoggerImpl.d("[HiveIAP] XiaomiStore transactionMultiFinish : $marketPid")
            var result: ResultAPI
            var receipt: XiaomiStoreReceipt? = null
            val transaction = IapV4Impl.TransactionInfo.get(
                IAPV4.IAPV4Type.XIAOMI_APPSTORE.value, marketPid
            )
            if (null == transaction) {
                LoggerImpl.w("[HiveIAP] XiaomiStore transactionFinish consume - not owned purchase item : $marketPid")
                result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4ResponseError,
                    "[HiveIAP] XiaomiStore transactionFinish - not owned purchase item : $marketPid"
                )
            } else {
                var xiaomiStorePurchaseInfo: XiaomiStorePurchaseInfo? = null
                try {
                    xiaomiStorePurchaseInfo = XiaomiStorePurchaseInfo(transaction.receipt)
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] XiaomiStore invalid transaction data: $e")
                }

                val product = getProductInfo(transaction.marketPid)
                if (null == product || null == xiaomiStorePurchaseInfo) {
                    LoggerImpl.w("[HiveIAP] XiaomiStore invalid transaction data")
                    result = ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4ResponseError,
                        "[HiveIAP] XiaomiStore invalid response data"
                    )
                } else {
                    LoggerImpl.dL("[HiveIAP] XiaomiStore transaction consume : $transaction")
                    LoggerImpl.dR("[HiveIAP] XiaomiStore transaction consume : ")

                    result = ResultAPI()
                    receipt =
                        XiaomiStoreReceipt(product, xiaomiStorePurchaseInfo, transaction.iapPayload ?: "")
                }

                IapV4Impl.TransactionInfo.remove(transaction)
            }

            resultList.add(result)
            receiptList.add(receipt)
        }

        // Cleared once after the loop, which also happens for an empty pid list.
        isPurchasing = false
        isRestoring = false

        IapV4Impl.onTransactionMultiFinish(resultList, marketPidList, receiptList , listener)
    }

    /**
     * Pay callback for one miUniPay call; its values are fixed when the purchase starts.
     */
    private class XiaomiPayProcessListener(
        var miBuyInfo: MiBuyInfo,
        var xiaomiUid: String?,
        var marketPid: String,
        var product: IAPV4.IAPV4Product,
        var iapPayload: String?,
        var listener: IAPV4.IAPV4PurchaseListener): OnPayProcessListener {

        override fun finishPayProcess(code: Int) {
            val resultCode = code
            // Only code 0 counts as success; any other code becomes IAPV4FailPayment with the raw
            // code appended to the message.
            if (resultCode == 0) {
                // The receipt is JSON assembled here from the cpOrderId, the account uid and vid
                // (empty string when null), the product code and the Xiaomi uid; a JSONException
                // is printed and the partly filled object is still used.
                val builder = JSONObject()
                try {
                    builder.put(HiveKeys.KEY_cpOrderId, miBuyInfo.cpOrderId)
                    builder.put(HiveKeys.KEY_uid, HiveLifecycle.getAccount().uid ?: "")
                    builder.put(HiveKeys.KEY_vid, HiveLifecycle.getAccount().vid ?: "")

                    builder.put(HiveKeys.KEY_productCode, miBuyInfo.productCode)
                    builder.put(HiveKeys.KEY_xiaomiUid, xiaomiUid)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // purchaseVid and the stored receipt below are both taken from this parsed
                // purchase info.
                val purchaseInfo = XiaomiStorePurchaseInfo(builder.toString())

                val transaction =
                    IapV4Impl.TransactionInfo.Transaction(IAPV4.IAPV4Type.XIAOMI_APPSTORE.value, marketPid)
                transaction.serverId = Configuration.serverId
                transaction.iapPayload = iapPayload
                transaction.purchaseVid = purchaseInfo.vid
                transaction.receipt = purchaseInfo.originalJson
                // Storing the transaction is what lets transactionFinish and restore find this
                // purchase later by market id and pid.
                IapV4Impl.TransactionInfo.add(transaction)

                // Here the payload is passed through as is, possibly null, unlike the finish and
                // restore paths, which substitute an empty string.
                val responseReceipt = XiaomiStoreReceipt(product, purchaseInfo, iapPayload, true)
                val result = ResultAPI()
                IapV4Impl.onPurchaseFinish(result, responseReceipt, listener)
            } else {
                val result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4FailPayment,
                    "[HiveIAP] XiaomiStore purchase failed. $resultCode"
                )
                IapV4Impl.onPurchaseFinish(result, null, listener)
            }

            // Cleared after the listener is called, on success and failure alike; isRestoring is
            // left untouched.
            isPurchasing = false
        }
    }



    /**
     * Builds receipts from every stored Xiaomi transaction, skipping any whose receipt fails to
     * parse or whose pid has no product info. Transactions are not removed here; they stay until a
     * finish call removes them. isRestoring is cleared before the listener is called in both
     * outcomes.
     */
    private fun finishRestoreTransaction(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] XiaomiStore finish restore transaction")

        val receipts = ArrayList<IAPV4.IAPV4Receipt>()
        for (t in IapV4Impl.TransactionInfo.get()) {
            if (t.marketId == IAPV4.IAPV4Type.XIAOMI_APPSTORE.value) {
                var xiaomiStorePurchaseInfo: XiaomiStorePurchaseInfo? = null
                try {
                    xiaomiStorePurchaseInfo = XiaomiStorePurchaseInfo(t.receipt)
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] XiaomiStore invalid response data: $e")
                }

                val product = getProductInfo(t.marketPid)
                if (null != product && null != xiaomiStorePurchaseInfo) {
                    var transaction = XiaomiStoreReceipt(product, xiaomiStorePurchaseInfo, t.iapPayload ?: "")
                    receipts.add(transaction)
                } else {
                    LoggerImpl.w("[HiveIAP] XiaomiStore invalid response data")
                }
            }
        }

        // For example, two stored transactions where one pid has no product info yield one receipt
        // and SUCCESS with "restore success: 1"; if every one is skipped, RESTORE_NOT_OWNED is
        // reported.
        if (receipts.isEmpty()) {
            LoggerImpl.i("[HiveIAP] XiaomiStore restore not owned.")
            isRestoring = false
            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.RESTORE_NOT_OWNED,
                    ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] XiaomiStore restore not owned"
                ), null, listener
            )
        } else {
            isRestoring = false
            LoggerImpl.i("[HiveIAP] XiaomiStore restore success: " + receipts.size)
            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] XiaomiStore restore success: " + receipts.size
                ), receipts, listener
            )
        }
    }
}
