/*
 * Connects the Hive IAP v4 layer to the ONE store payment plugin (com.skplanet.dodo).
 * marketConnect asks the plugin for product info and fills oneStoreProducts. purchase sends a
 * payment request; each successful payment is stored in TransactionInfo with its raw JSON receipt.
 * transactionFinish and restore later re-parse that receipt into OneStoreApi4Receipt objects. The
 * plugin is created lazily on first use and is exited and cleared in onDestroy. The shared
 * isPurchasing flag is set by purchase and restore and cleared on every path that reports a
 * purchase, finish or restore result, and while it is set new purchase and restore calls are
 * refused with IN_PROGRESS.
 */
package com.galvivo.iapv4.onestoreapi4

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.iapv4.IapV4Impl.TransactionInfo
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.skplanet.dodo.IapPlugin
import com.skplanet.dodo.IapResponse
import com.skplanet.dodo.ProcessType
import com.skplanet.dodo.helper.ConverterFactory
import com.skplanet.dodo.helper.PaymentParams
import com.skplanet.dodo.pdu.Response
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * As a singleton object, the cached plugin, the product map and the isPurchasing flag are one set
 * of state for the whole process, shared by every caller.
 */
internal object OneStoreApi4 : BaseMarketAPI() {

    /**
     * Keyed by marketPid and filled only by the product-info callback in marketConnect. Nothing in
     * this object removes entries, so a later successful connect overwrites products with the same
     * pid and keeps any others. The concurrent map lets that callback write while getProductInfo
     * copies the values without extra locking.
     */
    internal val oneStoreProducts = ConcurrentHashMap<String, OneStoreApi4Product>()

    /**
     * Created on first access, and again on the next access after onDestroy exits it. The context
     * (recent activity if one exists, else the init context) and the development/release type from
     * the zone are fixed at that moment. Later zone or activity changes do not reach the plugin
     * until it is created again.
     */
    private var oneStoreIapPluginInstance: IapPlugin? = null

    /**
     * Returns the cached plugin, or builds one and stores it through the also block so later reads
     * reuse it. For example, zone TEST or SANDBOX gives IapPlugin.getPlugin(ctx, "development"),
     * and any other zone gives "release".
     */
    private val oneStoreIapPlugin: IapPlugin
        get() = oneStoreIapPluginInstance ?: run {
        // The recent HiveActivity is preferred whenever HiveActivity reports it is initialized;
        // otherwise the plugin falls back to the context from core initialization.
        val ctx = if (HiveActivity.isActivityInitialized()) {
            HiveActivity.recentActivity
        } else {
            HiveCoreInitializer.initContext
        }

        val iapType = when (Configuration.getZone()) {
            HiveZoneType.TEST, HiveZoneType.SANDBOX -> "development"
            else -> "release"
        }

        IapPlugin.getPlugin(ctx, iapType)
    }.also { oneStoreIapPluginInstance = it }

    /**
     * Set only inside purchase and restore, and cleared by finishPurchaseTransaction,
     * transactionFinish, finishRestoreTransaction and onDestroy. purchase and restore check it
     * first and answer IAPV4InProgressPurchasing while it is set.
     */
    private var isPurchasing = false

    init {
        LoggerImpl.d("[HiveIAP] create OneStoreApi4")
    }

    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 destroy")

        // The plugin is exited only after a successful connect. Reading oneStoreIapPlugin here
        // would create a plugin if none was cached. runCatching swallows any exception from exit,
        // so the flags below are still reset.
        if (isInitialized) {
            runCatching {
                oneStoreIapPlugin.exit()
            }
            // Clearing the cached instance makes the next access build a new plugin with the
            // context and zone current at that time.
            oneStoreIapPluginInstance = null
        }

        // Resetting both flags means a fresh marketConnect is needed before isInitialized is true
        // again, and a purchase left pending at destroy no longer blocks new purchase or restore
        // calls.
        isInitialized = false
        isPurchasing = false

        super.onDestroy(activity)
    }

    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 marketConnect")

        // Every outcome of this connect, success or failure, is reported with this same
        // one-element list holding ONESTORE.
        val iapTypeList = arrayListOf(IAPV4Type.ONESTORE)

        // 라이브러리 없으면 CommonLibraryMissing 전송
        if (runCatching { Class.forName("com.skplanet.dodo.IapPlugin") }.isFailure) {
            LoggerImpl.e("[HiveIAP] OneStoreApi4 library not exist.")
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.DEVELOPER_ERROR,
                    ResultAPI.Code.CommonLibraryMissing,
                    "[HiveIAP] OneStoreApi4 library not exist."
                ),
                iapTypeList
            )
            return
        }

        // 모든 데이터가 다 있어야 마켓 Connect -> OK
        if (!isMarketValueInitialized() || market.marketPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] OneStoreApi4 market data is nothing.")
            // These two early failures call the listener directly on the caller's thread; later
            // failures go through onFail and are posted.
            isInitialized = false
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.IAPV4FailMarketConnect,
                    "[HiveIAP] OneStoreApi4 market data is nothing."
                ),
                iapTypeList
            )
            return
        }

        for (pid in market.marketPidList) {
            LoggerImpl.i("[HiveIAP] OneStoreApi4 pid : $pid")
        }

        //조회 실패 콜백
        fun onFail(resultAPI: ResultAPI) {
            Handler(Looper.getMainLooper()).post {
                listener.onIAPV4MarketInfo(resultAPI, iapTypeList)
            }
        }

        // Handles the product-info request. Each branch below reports one ResultAPI to the
        // listener, and only the branch with a success code and a non-null product list marks the
        // market as initialized.
        val rc = object : IapPlugin.RequestCallback {
            override fun onError(
                reqid: String,
                errcode: String,
                errmsg: String
            ) {
                val errorMsg =
                    "[HiveIAP] OneStoreApi4 requestProductInfo : onError() identifier: $reqid code: $errcode msg: $errmsg"
                LoggerImpl.w(errorMsg)

                onFail(
                    ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4OneStoreResponseError,
                        errorMsg
                    )
                )
            }

            override fun onResponse(iapResponse: IapResponse?) {
                LoggerImpl.i("[HiveIAP] OneStoreApi4 requestCommand - request_product_info : onResponse()")

                // A null response or a content length of zero is reported as a network error
                // before any JSON parsing is tried.
                if (iapResponse == null || iapResponse.getContentLength() == 0L) {
                    val errorMsg =
                        "[HiveIAP] OneStoreApi4 onResponse() response data is null."
                    LoggerImpl.w(errorMsg)

                    onFail(
                        ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.IAPV4OneStoreNetworkError,
                            errorMsg
                        )
                    )
                    return
                }

                // The converter parses the raw JSON content; a null parse result is reported as
                // invalid response data rather than as a response error.
                val gson = ConverterFactory.getConverter()
                val resultAPI: ResultAPI

                val res = gson.fromJson(iapResponse.getContentToString())
                if (res == null) {
                    val errorMsg =
                        "[HiveIAP] OneStoreApi4 response is null."
                    LoggerImpl.w(errorMsg)

                    onFail(
                        ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.IAPV4OneStoreInvalidResponseData,
                            errorMsg
                        )
                    )
                    return
                }

                val msg =
                    "requestProductInfo - onResponse() From: \n----------\n" + iapResponse.getContentToString() + "\n----------\nTo:" + res + "\n----------"
                LoggerImpl.i("[HiveIAP] OneStoreApi4 $msg")

                // The code treats result code "0000" as success. Any other code is reported as
                // IAPV4OneStoreResponseError with the code and message taken from the response.
                if ("0000" == res.result.code) {
                    // A success code with a null product list is still a failure
                    // (IAPV4OneStoreProductNotExist), and isInitialized is left unchanged.
                    if (res.result.product != null) {
                        LoggerImpl.d("[HiveIAP] OneStoreApi4 initialize success")

                        resultAPI = ResultAPI(
                            ResultAPI.SUCCESS,
                            ResultAPI.Code.Success,
                            "[HiveIAP] OneStoreApi4 initialize success"
                        )

                        // Each entry is converted on its own, and an entry whose
                        // OneStoreApi4Product constructor throws is skipped without a trace. For
                        // example, three entries with one bad one store two products and still
                        // report success. An empty list stores nothing and still reports success.
                        res.result.product.forEach {
                            val result = runCatching {
                                OneStoreApi4Product(it)
                            }
                            if (result.isSuccess) {
                                val item = result.getOrThrow()
                                oneStoreProducts[item.marketPid] = item
                            }
                        }

                        // Set after the products are stored. It stays true until onDestroy or a
                        // later connect that fails on the missing library or market data.
                        isInitialized = true
                    } else {
                        val errorMsg = "[HiveIAP] OneStoreApi4 productList is null"
                        LoggerImpl.w(errorMsg)

                        resultAPI = ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4OneStoreProductNotExist,
                            errorMsg
                        )
                    }
                } else {
                    val errorMsg =
                        "[HiveIAP] OneStoreApi4 requestProductInfo error: ${res.result.code}, msg: ${res.result.message}"
                    LoggerImpl.w(errorMsg)

                    resultAPI = ResultAPI(
                        ResultAPI.RESPONSE_FAIL,
                        ResultAPI.Code.IAPV4OneStoreResponseError,
                        errorMsg
                    )
                }

                // Posted like onFail, so every result from this callback reaches the listener on
                // the main thread.
                Handler(Looper.getMainLooper()).post {
                    listener.onIAPV4MarketInfo(resultAPI, iapTypeList)
                }
            }
        }

        // The plugin returns a request id and reports the real result later through rc. A null or
        // blank id means the request was not accepted, and no callback result is expected for it.
        val result = oneStoreIapPlugin.sendCommandProductInfo(
            rc, ProcessType.FOREGROUND_IF_NEEDED, market.marketAppId
        )
        if (result.isNullOrBlank()) {
            val errorMsg =
                "[HiveIAP] OneStoreApi4 requestProductInfo : request failure : RequestId is invalid"
            LoggerImpl.w(errorMsg)

            onFail(
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.IAPV4OneStoreError,
                    errorMsg
                )
            )
            return
        }

        LoggerImpl.i("[HiveIAP] OneStoreApi4 requestProductInfo - requestId : $result")
    }

    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 getProductInfo")
        // ArrayList copies the current map values, so the base-class handling gets a snapshot that
        // later connects do not change. Both product-info methods pass the same product set.
        internalProductInfo("OneStoreApi4", ArrayList(oneStoreProducts.values), listener)
    }

    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 getSubscriptionProductInfo(subscription)")
        internalSubscriptionProductInfo("OneStoreApi4", ArrayList(oneStoreProducts.values), listener)
    }

    override fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 purchase")

        // A second purchase while one is pending is refused at once and does not touch the pending
        // one.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] OneStoreApi4 purchase error: now Purchasing!")

            IapV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] OneStoreApi4 purchase error: now Purchasing!"
                ),
                null,
                listener
            )
            return
        }

        // The pid must resolve to product info before anything is sent. On a miss the call fails
        // with IAPV4NeedMarketConnect, and isPurchasing stays false.
        if (getProductInfo(marketPid) == null) {
            val errorMsg = "[HiveIAP] OneStoreApi4 purchase error: need product info for market pid: $marketPid"
            LoggerImpl.w(errorMsg)

            IapV4Impl.onPurchaseFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    errorMsg
                ), null, listener
            )
            return
        }

        LoggerImpl.i("[HiveIAP] OneStoreApi4 purchase - marketAppId: ${market.marketAppId}, marketPid: ${marketPid}, iapPayload: $iapPayload")

        // Set only after both checks pass, so a refused call does not block later purchases. Every
        // path after this point, including the plugin's onError and onResponse and the invalid
        // request id case, ends in finishPurchaseTransaction, which clears it.
        isPurchasing = true

        val pr = PaymentParams.Builder(market.marketAppId, marketPid)
        // The payload is sent as tid only when it has visible characters; null, "" and "  " are
        // all left out.
        if (!iapPayload.isNullOrBlank()) {
            pr.addTid(iapPayload)
        }

        // The vid is used when present, otherwise the uid. The same expression fills purchaseVid
        // on every transaction built below, so the plugin request and the stored record name the
        // same account.
        pr.addGameUserId(HiveLifecycle.account.vid ?: HiveLifecycle.account.uid)

        val params = pr.build()

        val result = oneStoreIapPlugin.sendPaymentRequest(
            object : IapPlugin.RequestCallback {
                override fun onError(
                    reqid: String,
                    errcode: String,
                    errmsg: String
                ) {
                    LoggerImpl.w("[HiveIAP] OneStoreApi4 requestPurchaseItem : onError() identifier: $reqid code: $errcode msg: $errmsg")

                    // The code maps errcode "-101" to a user cancel (IAPV4CancelPayment). Every
                    // other errcode becomes IAPV4OneStoreFailPayment with the request id, code and
                    // message in the text.
                    val resultData =
                        if ("-101" == errcode) ResultAPI(
                            ResultAPI.CANCELED,
                            ResultAPI.Code.IAPV4CancelPayment,
                            "[HiveIAP] OneStoreApi4 requestPurchaseItem - user cancel"
                        ) else ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4OneStoreFailPayment,
                            "[HiveIAP] OneStoreApi4 requestPurchaseItem : onError() identifier: $reqid code: $errcode msg: $errmsg"
                        )

                    // This transaction carries only the pid, payload and account into
                    // finishPurchaseTransaction. Its receipt is null and it is never added to
                    // TransactionInfo.
                    val transaction = TransactionInfo.Transaction(
                        IAPV4Type.ONESTORE.value,
                        marketPid
                    )
                    transaction.serverId = Configuration.getServerId()
                    transaction.iapPayload = iapPayload
                    transaction.purchaseVid = HiveLifecycle.account.vid ?: HiveLifecycle.account.uid
                    transaction.receipt = null

                    finishPurchaseTransaction(resultData, transaction, listener)
                }

                override fun onResponse(iapResponse: IapResponse?) {
                    LoggerImpl.i("[HiveIAP] OneStoreApi4 requestPurchaseItem : onResponse")

                    val arrayData: String?
                    val resultData: ResultAPI

                    // Unlike the product-info callback, a negative content length also counts as
                    // an empty response here.
                    if (iapResponse == null || iapResponse.getContentLength() <= 0) {
                        val errorMsg =
                            "[HiveIAP] OneStoreApi4 onResponse() response data is null."
                        LoggerImpl.w(errorMsg)

                        resultData = ResultAPI(
                            ResultAPI.NETWORK,
                            ResultAPI.Code.IAPV4OneStoreNetworkError,
                            errorMsg
                        )
                        arrayData = null
                    } else {
                        val gson = ConverterFactory.getConverter()

                        val res = gson.fromJson(iapResponse.getContentToString())

                        if (res == null) {
                            val errorMsg =
                                "[HiveIAP] OneStoreApi4 onResponse() invalid response data"
                            LoggerImpl.w(errorMsg)

                            resultData = ResultAPI(
                                ResultAPI.NETWORK,
                                ResultAPI.Code.IAPV4OneStoreInvalidResponseData,
                                errorMsg
                            )
                            arrayData = null
                        } else {
                            val msg =
                                "requestPurchaseItem - onResponse() From: \n----------\n" + iapResponse.getContentToString() + "\n----------\nTo:" + res + "\n----------"
                            LoggerImpl.i("[HiveIAP] OneStoreApi4 $msg")
                            val code = res.result.code
                            // "0000" keeps the raw JSON as the receipt. The code maps "9100",
                            // "9200" and "9300" to a user cancel, and any other code to
                            // IAPV4FailPayment.
                            when (code) {
                                "0000" -> {
                                    LoggerImpl.i("[HiveIAP] OneStoreApi4 onResponse() response code success")
                                    resultData = ResultAPI(
                                        ResultAPI.SUCCESS,
                                        ResultAPI.Code.Success,
                                        "[HiveIAP] OneStoreApi4 onResponse() response code success"
                                    )
                                    // The unparsed content string is kept rather than res, because
                                    // TransactionInfo stores the receipt as text.
                                    // finishPurchaseTransaction, transactionFinish and
                                    // finishRestoreTransaction each parse it again with the same
                                    // converter.
                                    arrayData = iapResponse.getContentToString()
                                }

                                "9100",
                                "9200",
                                "9300" -> {
                                    LoggerImpl.d("[HiveIAP] OneStoreApi4 Failed to request to purchase a item - user cancel")
                                    resultData = ResultAPI(
                                        ResultAPI.CANCELED,
                                        ResultAPI.Code.IAPV4CancelPayment,
                                        "[HiveIAP] OneStoreApi4 Failed to request to purchase a item - user cancel"
                                    )
                                    arrayData = null
                                }

                                else -> {
                                    val errorMsg =
                                        "[HiveIAP] OneStoreApi4 Failed to request to purchase a item: ${res.result.code}, ${res.result.message}"
                                    LoggerImpl.w(errorMsg)

                                    resultData = ResultAPI(
                                        ResultAPI.RESPONSE_FAIL,
                                        ResultAPI.Code.IAPV4FailPayment,
                                        errorMsg
                                    )
                                    arrayData = null
                                }
                            }
                        }
                    }

                    val transaction = TransactionInfo.Transaction(
                        IAPV4Type.ONESTORE.value,
                        marketPid
                    )
                    transaction.serverId = Configuration.getServerId()
                    transaction.iapPayload = iapPayload
                    transaction.purchaseVid = HiveLifecycle.account.vid ?: HiveLifecycle.account.uid
                    transaction.receipt = arrayData

                    // Only successful payments are recorded, so transactionFinish and restore can
                    // later find them by market id and pid. Cancelled and failed payments are
                    // reported but not kept.
                    if (resultData.isSuccess) {
                        TransactionInfo.add(transaction)
                    }

                    finishPurchaseTransaction(resultData, transaction, listener)
                }
            }, params
        )

        // A null or blank request id fails the purchase through the same finish path, which also
        // clears isPurchasing.
        if (result.isNullOrBlank()) {
            val errorMsg =
                "[HiveIAP] OneStoreApi4 requestPurchaseItem : request failure : RequestId is invalid"
            LoggerImpl.w(errorMsg)
            val resultData = ResultAPI(
                ResultAPI.NETWORK,
                ResultAPI.Code.IAPV4OneStoreInvalidResponseData,
                errorMsg
            )

            val transaction = TransactionInfo.Transaction(
                IAPV4Type.ONESTORE.value,
                marketPid
            )
            transaction.serverId = Configuration.getServerId()
            transaction.iapPayload = iapPayload
            transaction.purchaseVid = HiveLifecycle.account.vid ?: HiveLifecycle.account.uid
            transaction.receipt = null

            finishPurchaseTransaction(resultData, transaction, listener)
            return
        }

        LoggerImpl.i("[HiveIAP] OneStoreApi4 requestPurchaseItem - requestId : $result")
    }

    /**
     * Turns a purchase result into the listener callback. A success result only stays a success if
     * the stored receipt parses and the pid still resolves to product info; otherwise it becomes
     * IAPV4OneStoreFinishFail with no receipt, even though the transaction may already be in
     * TransactionInfo. A non-success result is passed through with a null receipt. isPurchasing is
     * cleared before IapV4Impl.onPurchaseFinish is called.
     */
    internal fun finishPurchaseTransaction(
        r: ResultAPI,
        transaction: TransactionInfo.Transaction,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 finish purchase transaction: $r")

        var result: ResultAPI = r
        var rData: OneStoreApi4Receipt? = null

        if (result.isSuccess) {
            val res: Response? = ConverterFactory.getConverter().fromJson(transaction.receipt)
            val product = getProductInfo(transaction.marketPid)
            if (res == null || product == null) {
                LoggerImpl.w("[HiveIAP] OneStoreApi4 invalid response data")
                result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4OneStoreFinishFail,
                    "[HiveIAP] OneStoreApi4 invalid response data"
                )
            } else {
                rData = OneStoreApi4Receipt(
                    product,
                    transaction.iapPayload,
                    transaction.purchaseVid,
                    res,
                    false
                )
            }
        }

        isPurchasing = false
        IapV4Impl.onPurchaseFinish(result, rData, listener)
    }

    /**
     * Consumes the stored transaction for this pid. The record is removed once found, whether or
     * not its receipt can be rebuilt, so a bad stored receipt is dropped and reported as
     * IAPV4OneStoreFinishFail rather than kept for a retry. A pid with no stored record fails as
     * not owned. In both cases isPurchasing is cleared before the listener is called.
     */
    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 transactionFinish : $marketPid")

        var result: ResultAPI
        var rData: OneStoreApi4Receipt? = null

        val transaction = TransactionInfo.get(IAPV4Type.ONESTORE.value, marketPid)
        if (transaction != null) {
            var res: Response? = null
            // A parse exception is logged and treated like a null result, so it ends in the same
            // failure path instead of escaping the call.
            try {
                res = ConverterFactory.getConverter().fromJson(transaction.receipt)
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] OneStoreApi4 invalid transaction data: $e")
            }

            val product = getProductInfo(transaction.marketPid)
            if (res == null || product == null) {
                LoggerImpl.w("[HiveIAP] OneStoreApi4 invalid transaction data")
                result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4OneStoreFinishFail,
                    "[HiveIAP] OneStoreApi4 invalid transaction data"
                )
            } else {
                LoggerImpl.d("[HiveIAP] OneStoreApi4 transaction consume : $transaction")
                // The no-argument ResultAPI is the result reported for a consumed transaction with
                // a rebuilt receipt.
                result = ResultAPI()
                rData = OneStoreApi4Receipt(
                    product,
                    transaction.iapPayload,
                    transaction.purchaseVid,
                    res,
                    false
                )
            }

            TransactionInfo.remove(transaction)
        } else {
            val errorMsg =
                "[HiveIAP] OneStoreApi4 transactionFinish consume - not owned purchase item : $marketPid"
            LoggerImpl.w(errorMsg)
            result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4OneStoreFinishFail, errorMsg)
        }

        isPurchasing = false
        IapV4Impl.onTransactionFinish(result, marketPid, rData, listener)
    }

    /**
     * Restores from records stored locally in TransactionInfo; nothing is asked of the plugin.
     */
    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 restore")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] OneStoreApi4 restore error: now Purchasing!")

            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.IAPV4InProgressPurchasing,
                    "[HiveIAP] OneStoreApi4 restore error: now Purchasing!"
                ),
                null,
                listener
            )
            return
        }

        // Any stored transaction whose market id is ONE store sets isPurchasing, which both blocks
        // new purchases and records that there is work to do. For example, one record from another
        // market and one from ONE store set the flag, and the call goes on to
        // finishRestoreTransaction.
        for (transaction in TransactionInfo.get()) {
            if (transaction.marketId == IAPV4Type.ONESTORE.value) {
                isPurchasing = true
            }
        }
        if (isPurchasing) {
            finishRestoreTransaction(listener)
        } else {
            LoggerImpl.i("[HiveIAP] OneStoreApi4 restore transaction is nothing")
            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.RESTORE_NOT_OWNED,
                    ResultAPI.Code.IAPV4NothingToRestore,
                    "[HiveIAP] OneStoreApi4 restore transaction is nothing"
                ), null, listener
            )
        }
    }

    /**
     * Builds a receipt for each stored ONE store transaction and leaves the records in
     * TransactionInfo, so they stay available until transactionFinish consumes them. A record
     * whose receipt fails to parse, or whose pid has no product info, is skipped. For example,
     * three records with one unreadable receipt report success with two receipts and the message
     * "restore success: 2".
     */
    private fun finishRestoreTransaction(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] OneStoreApi4 finish restore transaction")

        val rDataArrayList: ArrayList<IAPV4.IAPV4Receipt> = ArrayList()

        for (transaction in TransactionInfo.get()) {
            if (transaction.marketId == IAPV4Type.ONESTORE.value) {
                var res: Response? = null
                try {
                    res = ConverterFactory.getConverter().fromJson(transaction.receipt)
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] OneStoreApi4 invalid response data: $e")
                }
                val product = getProductInfo(transaction.marketPid)
                if (res == null || product == null) {
                    LoggerImpl.w("[HiveIAP] OneStoreApi4 invalid response data")
                    continue
                }
                rDataArrayList.add(
                    OneStoreApi4Receipt(
                        product,
                        transaction.iapPayload,
                        transaction.purchaseVid,
                        res,
                        false
                    )
                )
            }
        }

        // If every stored record was skipped, the result is RESTORE_NOT_OWNED even though records
        // exist, and isPurchasing is cleared on this path as well.
        if (rDataArrayList.isEmpty()) {
            LoggerImpl.i("[HiveIAP] OneStoreApi4 restore not owned.")
            isPurchasing = false
            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.RESTORE_NOT_OWNED,
                    ResultAPI.Code.IAPV4NothingToRestore,
                    "[HiveIAP] OneStoreApi4 restore not owned."
                ),
                null,
                listener
            )
            return
        }

        val msg = "[HiveIAP] OneStoreApi4 restore success: ${rDataArrayList.size}"
        LoggerImpl.i(msg)

        val resultData = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, msg)

        // Cleared before the callback, so a listener that starts a purchase right away is not
        // refused.
        isPurchasing = false
        IapV4Impl.onRestoreFinish(resultData, rDataArrayList, listener)
    }
}
