/*
 * Routes in-app purchase calls to one selected market module and reports the results back to the
 * caller. marketConnect fetches the market list from the server, fills the markets SparseArray
 * with connected modules keyed by IAPV4Type value, and chooses selectedMarket. Purchase, restore,
 * finish, balance and charge calls first pass checkParams, then hand work to
 * markets[selectedMarket]. Results come back through onPurchaseFinish, onRestoreFinish and the
 * finish helpers, which send purchase logs on an IO coroutine before posting listener callbacks to
 * the main looper. TransactionInfo keeps pending transactions in persisted properties, and a
 * purchase of a market/pid pair that is still pending is refused until a restore.
 */
package com.galvivo.iapv4

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import com.galvivo.Analytics
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.Logger
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleName
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import java.io.Serializable
import java.text.NumberFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * HIVE IAP-V4 functions DefaultImpl
 */
internal object IapV4Impl : HiveIapV4 {
    /**
     * Written only by the lifecycle forwarding: onPause sets it true and onResume sets it false,
     * whether or not the object is initialized.
     */
    private var isPause: Boolean = false
    /**
     * Guards showMarketSelection against opening a second selection UI. It is set to true just
     * before the UI is launched, and while it stays true further requests get a -3 in-progress
     * result.
     */
    internal var isShowPayment: Boolean = false
    /**
     * Set before the market list request and cleared first thing in its callback, so a second
     * marketConnect during that request gets a -3 result instead of starting another request.
     */
    private var isMarketConnecting = false
    /**
     * Stored by setPromotePurchaseMarketPid. checkPromotePurchase hands it out once and then sets
     * it back to null.
     */
    private var promotePurchaseMarketPid: String? = null

    /**
     * Selected market module value
     */
    internal var selectedMarket: Int = 0
    /**
     * Saved from the market response in marketConnect. A null or blank value means
     * showMarketSelection has no page to open.
     */
    private var marketSelectUrl: String? = null

    /**
     * Cleared by onDestroy and by every failed marketConnect path. checkParams, the pause, resume
     * and start forwarding, and showMarketSelection all read it before doing any work.
     */
    internal var isInitialized: Boolean = false
    /**
     * Keyed by IAPV4Type.value. init puts the NotSupportMarket placeholder under every type, and
     * marketConnect replaces each entry whose module is available.
     */
    internal val markets = SparseArray<BaseMarketAPI>()

    /**
     * Runs once, on first access to the object, so the placeholders and lifecycle hooks exist
     * before any public call.
     */
    init {
        LoggerImpl.d("[HiveIAP] create HiveIAP")

        // Prefilling every type means a lookup by a known type value finds an entry before
        // marketConnect has run.
        for (name in IAPV4.IAPV4Type.values()) {
            markets.put(name.value, NotSupportMarket)
        }
        // Forwards host activity events into this object's own handlers, which then fan them out
        // to the market modules.
        HiveActivity.registerHiveActivityLifecycleListeners(object : OnActivityLifecycle() {
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                IapV4Impl.onActivityResult(activity, requestCode, resultCode, data)
            }

            override fun onDestroy(activity: Activity) {
                IapV4Impl.onDestroy(activity)
            }

            override fun onPause(activity: Activity) {
                IapV4Impl.onPause(activity)
            }

            override fun onResume(activity: Activity) {
                IapV4Impl.onResume(activity)
            }

            override fun onStart(activity: Activity) {
                IapV4Impl.onStart(activity)
            }
        })

        // An SDK reset drops the persisted pending transactions and the queued logs, so a new
        // session starts with no pending state.
        HiveLifecycle.registerHiveLifecycleListeners(object : HiveLifecycle.HiveLifecycleListener {
            override fun onReset() {
                TransactionInfo.reset()
                IapV4LogSender.reset()
            }
        })
    }

    /**
     * Check error. requires auth, market initialize, login for IAPV4. Returns a success result if all checks pass.
     */
    private fun checkParams(apiName: String, listener: Any?): ResultAPI {
        LoggerImpl.d("[HiveIAP] checkParams: $apiName")

        // The checks run in a fixed order and stop at the first failure. For example, if the SDK
        // is not set up, the result is -7 even when no user is logged in.
        if (HiveLifecycle.isSdkSetup().not()) {
            LoggerImpl.e("[HiveIAP] $apiName need auth initialize")
            return ResultAPI(
                -7,
                ResultAPI.Code.IAPV4NotInitialize,
                "[HiveIAP] $apiName need auth initialize"
            )
        }

        if (isInitialized.not()) {
            LoggerImpl.e("[HiveIAP] $apiName need market initialize")
            return ResultAPI(
                -8,
                ResultAPI.Code.IAPV4NeedMarketConnect,
                "[HiveIAP] $apiName need market initialize"
            )
        }

        // Login counts as present when either vid or uid is non-blank. Only both missing gives -9.
        val account = HiveLifecycle.account
        if (account.vid.isNullOrBlank() && account.uid.isNullOrBlank()) {
            Logger.e("[HiveIAP] $apiName need login")
            return ResultAPI(
                -9,
                ResultAPI.Code.IAPV4NeedSignIn,
                "[HiveIAP] $apiName need login"
            )
        }

        // A selectedMarket of 0 means no market was chosen, so this check is skipped. Each public
        // method tests for 0 on its own afterwards.
        if (selectedMarket != 0) {
            val iapMarket = markets[selectedMarket]
            // The chosen module must exist and report isInitialized. A placeholder or an
            // unfinished connection yields -8.
            if (iapMarket == null || !iapMarket.isInitialized) {
                LoggerImpl.e("[HiveIAP] $apiName need market initialize")
                return ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] $apiName need market initialize"
                )
            }
        }

        return ResultAPI(0, ResultAPI.Code.Success, "[HiveIAP] success")
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LoggerImpl.d("[HiveIAP] onActivityResult")

        // Each entry gets the result, including placeholders, so each module decides for itself
        // whether the request code belongs to it.
        for (i in 0 until markets.size()) {
            markets.valueAt(i)?.onActivityResult(
                activity,
                requestCode,
                resultCode,
                data
            )
        }
    }

    fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] destroy")

        for (i in 0 until markets.size()) {
            markets.valueAt(i)?.onDestroy(activity)
        }

        // After destroy, every checked API fails with -8 until marketConnect succeeds again.
        selectedMarket = 0
        isInitialized = false
    }

    fun onPause(activity: Activity) {
        isPause = true

        // Pause is forwarded only once the object is initialized. The isPause flag above is
        // updated in either case.
        if (isInitialized) {
            LoggerImpl.d("[HiveIAP] pause")

            for (i in 0 until markets.size()) {
                markets.valueAt(i)?.onPause(activity)
            }
        }
    }

    fun onResume(activity: Activity) {
        isPause = false

        if (isInitialized) {
            LoggerImpl.d("[HiveIAP] resume")

            for (i in 0 until markets.size()) {
                markets.valueAt(i)?.onResume(activity)
            }
        }
    }

    fun onStart(activity: Activity) {
        if (isInitialized) {
            // Log work is triggered only after initialization, on each activity start.
            IapV4LogSender.doWork()
        }
    }

    /**
     * Builds the analytics revenue data for a purchased receipt.
     */
    internal fun createAnalyticsRevenue(iapv4Receipt: IAPV4.IAPV4Receipt): Analytics.AnalyticsRevenue? {
        // With no market selected there is no revenue, and the caller receives null.
        if (selectedMarket == 0) {
            LoggerImpl.e("[HiveIAP] sendIapAnalyticsLog no selected market")
            return null
        }
        val revenue = Analytics.AnalyticsRevenue()
        // Price is converted to micros and the fraction is truncated by toLong. For example, a
        // price of 2.5 gives 2500000.
        revenue.amountMicros = (iapv4Receipt.product.price * 1000000L).toLong()
        revenue.currency = iapv4Receipt.product.currency
        revenue.description = iapv4Receipt.product.description
        // Uses the default-locale NumberFormat, so a price of 1234.5 becomes "1,234.5" in a US
        // locale, and formattedString becomes "USD 1,234.5" when the currency is USD.
        revenue.price = NumberFormat.getInstance().format(iapv4Receipt.product.price)
        revenue.formattedString = String.format("%s %s", revenue.currency, revenue.price)
        revenue.itemCount = iapv4Receipt.quantity
        revenue.pid = iapv4Receipt.product.marketPid
        revenue.title = iapv4Receipt.product.title
        revenue.refId = iapv4Receipt.uniqueId
        revenue.productType = iapv4Receipt.product.productType
        return revenue
    }

    /**
     * Sends the purchase log for the given receipts in the background, then calls back.
     */
    private fun sendPurchaseLog(
        resultApi: ResultAPI,
        isRestore: Boolean,
        api: IapV4Network.REQUEST_NETWORK_API,
        vararg iapv4Receipts: IAPV4.IAPV4Receipt?,
        callback: (ArrayList<IAPV4.IAPV4Receipt>) -> Unit
    ) {
        LoggerImpl.d("[HiveIAP] sendPurchaseLog")
        // Each call launches in a new IO scope, so callers return at once. The callback receives
        // an empty list when the log sender passes back null.
        CoroutineScope(Dispatchers.IO).launch {
            // Null receipts are dropped, so a call with only a null receipt sends an empty array.
            val receiptList = ArrayList(iapv4Receipts.filterNotNull())
            com.galvivo.iapv4.sendPurchaseLog(receiptList.toTypedArray(), api, isRestore) { callback(it ?: ArrayList()) }
        }
    }

    fun onPurchaseFinish(
        result: ResultAPI,
        iapv4Receipt: IAPV4.IAPV4Receipt?,
        listener: IAPV4.IAPV4PurchaseListener?
    ) {
        LoggerImpl.dL("[HiveIAP] onPurchaseFinish \nResultAPI: $result\nIAPV4Receipt: $iapv4Receipt")
        LoggerImpl.dR("[HiveIAP] onPurchaseFinish \nResultAPI: $result\nIAPV4Receipt: ")

        // On success the purchase log is sent first. The listener is posted to the main thread
        // only after the log sender calls back.
        if (result.isSuccess && iapv4Receipt != null) {
            sendPurchaseLog(
                result,
                false,
                IapV4Network.REQUEST_NETWORK_API.REQUEST_PURCHASE,
                iapv4Receipt
            ) {
                Handler(Looper.getMainLooper())
                    .post { listener?.onIAPV4Purchase(result, iapv4Receipt) }
            }
        } else {
            // Failures, and successes without a receipt, reach the listener at once. After that, a
            // canceled-revenue event is sent only for InnerPurchaseListener wrappers that carry a
            // marketPid.
            Handler(Looper.getMainLooper())
                .post { listener?.onIAPV4Purchase(result, iapv4Receipt) }

            if (listener != null) {
                if (listener is InnerPurchaseListener) {
                    if (listener.marketPid.isNotEmpty()) {
                        // runCatching keeps a lookup or analytics failure from reaching the
                        // caller. Any throwable is only logged.
                        val throwable = runCatching {
                            val productInfo =
                                markets[selectedMarket].getProductInfo(listener.marketPid)
                            // No event is sent when the selected market has no cached info for the
                            // pid.
                            productInfo?.let {
                                val revenue = Analytics.AnalyticsRevenue()
                                revenue.productType = it.productType
                                revenue.pid = it.marketPid
                                revenue.title = it.title
                                revenue.currency = it.currency
                                revenue.price = NumberFormat.getInstance().format(it.price)

                                AnalyticsProviderAdapter.sendStandardRevenueEvents(
                                    AnalyticsProviderAdapter.StandardEventType.PURCHASE_CANCELED,
                                    revenue
                                )
                            }
                        }.exceptionOrNull()

                        throwable?.let {
                            LoggerImpl.d("[HiveIAP] onPurchaseFinish sendStandardRevenueEvent exception : $throwable")
                        }
                    }
                }
            }
        }
    }

    fun onRestoreFinish(
        result: ResultAPI,
        iapv4ReceiptList: java.util.ArrayList<IAPV4.IAPV4Receipt>?,
        listener: IAPV4.IAPV4RestoreListener?
    ) {
        LoggerImpl.d("[HiveIAP] onRestoreFinish: $result")

        // A successful restore sends logs flagged as restore. The listener then gets the list
        // returned by the log sender, not the original list.
        if (result.isSuccess && iapv4ReceiptList != null) {
            sendPurchaseLog(
                result,
                true,
                IapV4Network.REQUEST_NETWORK_API.REQUEST_PURCHASE,
                *iapv4ReceiptList.toTypedArray()
            ) {
                Handler(Looper.getMainLooper())
                    .post { listener?.onIAPV4Restore(result, it) }
            }
        } else {
            // Failures skip logging and pass the original, possibly null, list through.
            Handler(Looper.getMainLooper())
                .post { listener?.onIAPV4Restore(result, iapv4ReceiptList) }
        }
    }

    fun onTransactionFinish(
        result: ResultAPI,
        marketPid: String,
        iapv4Receipt: IAPV4.IAPV4Receipt?,
        listener: IAPV4.IAPV4TransactionFinishListener?
    ) {
        LoggerImpl.d("[HiveIAP] onTransactionFinish : $result\nmarketPid : $marketPid\niapv4Receipt : $iapv4Receipt")

        // The post-purchase log is sent whatever the result, and the listener is posted only after
        // the log sender returns.
        sendPurchaseLog(
            result,
            false,
            IapV4Network.REQUEST_NETWORK_API.REQUEST_POST_PURCHASE,
            iapv4Receipt
        ) {
            Handler(Looper.getMainLooper()).post {
                listener?.onIAPV4TransactionFinish(result, marketPid)
            }
        }
    }

    fun onTransactionMultiFinish(
        resultList: java.util.ArrayList<ResultAPI>,
        marketPidList: ArrayList<String>,
        iapv4ReceiptList: ArrayList<IAPV4.IAPV4Receipt?>,
        listener: IAPV4.IAPV4TransactionMultiFinishListener?
    ) {
        LoggerImpl.d("[HiveIAP] onTransactionMultiFinish")

        // Entries are paired by index across the three lists. If a shorter list causes an index
        // error, it is caught and logged for that entry, and the loop moves on to the next.
        resultList.forEachIndexed { index, result ->
            try {
                val marketPid = marketPidList[index]
                val iapv4Receipt = iapv4ReceiptList[index]

                LoggerImpl.dL("[HiveIAP] onTransactionMultiFinish [$index] : \nresult : $result\nmarketPid : $marketPid\niapv4Receipt : $iapv4Receipt")
                LoggerImpl.dR("\n[HiveIAP] onTransactionMultiFinish [$index] : \nresult : $result\nmarketPid : $marketPid")

                // The empty callback means these logs are fire-and-forget.
                sendPurchaseLog(
                    result, false, IapV4Network.REQUEST_NETWORK_API.REQUEST_POST_PURCHASE,
                    iapv4Receipt
                ) { }
            } catch (exception: Exception) {
                LoggerImpl.w("[HiveIAP] onTransactionMultiFinish exception : $exception")
                exception.printStackTrace()
            }
        }

        // The listener is posted right away with the original lists, without waiting for any of
        // the logs above.
        Handler(Looper.getMainLooper())
            .post {
                listener?.onIAPV4TransactionMultiFinish(resultList, marketPidList)
            }
    }

    override fun getVersionInfo(): Map<String, String> {
        // Reports this module's version under the hive_Iapv4 key in a fresh map.
        return with(hashMapOf<String, String>()) {
            this[ModuleCheckName.hive_Iapv4] = "26.6.0"
            this
        }
    }

    /**
     * IAPV4 initailize
     */
    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] initialize")
        // Every outcome of marketConnect, including early errors, is delivered through this
        // main-looper handler.
        val handler = Handler(Looper.getMainLooper())

        // Without SDK setup the object is marked uninitialized and the request ends with -7.
        if (HiveLifecycle.isSdkSetup().not()) {
            isInitialized = false
            handler.post {
                LoggerImpl.e("[HiveIAP] initialize : need auth initialize")
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        -7,
                        ResultAPI.Code.IAPV4NotInitialize,
                        "[HiveIAP] initialize : need auth initialize"
                    ), null
                )
            }
            return
        }

        if (isMarketConnecting) {
            handler.post {
                LoggerImpl.e("[HiveIAP] initialize : Already market connect in progress")
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        -3,
                        ResultAPI.Code.IAPV4InProgressMarketConnect,
                        "[HiveIAP] initialize : Already market connect in progress"
                    ), null
                )
            }
            return
        }

        // Set before the network call. The callback clears it on both success and failure.
        isMarketConnecting = true

        IapV4Network.market("all") { resultAPI, marketResponse, marketInfoList, marketSelectUrl ->
            LoggerImpl.d("[HiveIAP] onRequestNetworkTaskListener REQUEST_MARKET")
            isMarketConnecting = false

            // Both a successful response and a non-null list are required. Otherwise the else
            // branch reports the network result unchanged.
            if (marketResponse.response.isSuccess && marketInfoList != null) {
                /**
                 * Update selected market module when list has single element.
                 */
                if (marketInfoList.size == 1) {
                    LoggerImpl.i("[HiveIAP] Market list length: ${marketInfoList.size}")
                    selectedMarket = marketInfoList[0].iapType.value
                } else {
                    /**
                     * Otherwise select the market matching the saved market property.
                     */
                    val iapv4MarketID = with(
                        Property.INSTANCE.getValue("iapv4.selected_market")
                    ) {
                        if (this.isNullOrBlank()) {
                            0
                        } else {
                            this.toIntOrNull() ?: 0
                        }
                    }

                    // Ends with either the matching type or 0. For example, if the list holds
                    // types with values 5 and 7 and the property is 7, the first pass sets 0 and
                    // the second sets 7 and breaks.
                    for (marketInfo in marketInfoList) {
                        if (marketInfo.iapType.value == iapv4MarketID) {
                            selectedMarket = iapv4MarketID
                            LoggerImpl.d("[HiveIAP] match with selected market property.")
                            break
                        } else {
                            selectedMarket = 0
                        }
                    }

                    if (selectedMarket == 0)
                        LoggerImpl.d("[HiveIAP] mismatch between response market ids and selected market property.")
                }
                LoggerImpl.i("[HiveIAP] selectedMarket: " + selectedMarket)
                // Stores the URL that came with this response, replacing any earlier one, even
                // when it is null.
                this.marketSelectUrl = marketSelectUrl
                LoggerImpl.d("[HiveIAP] marketSelectUrl: " + this.marketSelectUrl)
                /**
                 * Connect IAPV4 market.
                 */
                val marketInnerListener = InnerMarketListener(listener, marketInfoList, handler)

                // A successful but empty list counts as a failed connect with -8. By this point
                // the loop above has left selectedMarket at 0.
                if (marketInfoList.isEmpty()) {
                    isInitialized = false
                    handler.post {
                        LoggerImpl.e("[HiveIAP] initialize : No response market data in IAP Server.")
                        listener.onIAPV4MarketInfo(
                            ResultAPI(
                                -8,
                                ResultAPI.Code.IAPV4FailMarketConnect,
                                "[HiveIAP] initialize : No response market data in IAP Server."
                            ), null
                        )
                    }
                } else {
                    for (marketInfo in marketInfoList) {
                        LoggerImpl.dL("[HiveIAP] Market: $marketInfo")
                        LoggerImpl.dR("[HiveIAP] Market: ${marketInfo.iapType}")
                        // OneStore with receipt level 4 uses the separate OneStoreV4 module. Every
                        // other type looks up its module by type.
                        val market: BaseMarketAPI? =
                            if (marketInfo.iapType === IAPV4.IAPV4Type.ONESTORE && marketInfo.receiptLevel == 4) {
                                IapV4Module.getMarket(HiveModuleName.IapV4_Market_OneStoreV4)?.marketModuleInstance
                            } else {
                                IapV4Module.getMarket(marketInfo.iapType)?.marketModuleInstance
                            }

                        // The module receives its server market info before it is stored and
                        // before connecting begins.
                        if (market != null) {
                            market.market = marketInfo
                            markets.put(marketInfo.iapType.value, market)
                            market.marketConnect(marketInnerListener)
                        } else {
                            LoggerImpl.e(
                                "[HiveIAP] initialize " + marketInfo.iapType.displayName
                                        + " : no library corresponding to the market data received."
                            )
                            // The placeholder is stored under the type, and the shared listener
                            // gets -13 with a one-element list naming that type.
                            markets.put(
                                marketInfo.iapType.value, NotSupportMarket
                            )
                            val marketList = kotlin.collections.ArrayList<IAPV4.IAPV4Type>().apply {
                                add(marketInfo.iapType)
                            }

                            marketInnerListener.onIAPV4MarketInfo(
                                ResultAPI(
                                    -13,
                                    ResultAPI.Code.CommonLibraryMissing,
                                    "[HiveIAP] ${marketInfo.iapType.displayName} library missing."
                                ), marketList
                            )
                        }
                    }
                }
            } else {
                // A failed market request leaves the object uninitialized and hands the network
                // result to the caller unchanged.
                isInitialized = false
                /**
                 * Fail get market data, notify the error result.
                 */
                handler.post {
                    LoggerImpl.w("[HiveIAP] onMarketListener: ResponseMarket instance error $resultAPI")
                    listener.onIAPV4MarketInfo(resultAPI, null)
                }
            }
        }
    }

    /**
     * Synchronized on the object, so finish calls do not interleave with purchase or restore calls
     * marked the same way.
     */
    @Synchronized
    override fun transactionFinish(
        marketPid: String,
        listener: IAPV4.IAPV4TransactionFinishListener
    ) {
        LoggerImpl.d("[HiveIAP] transactionFinish marketPid: $marketPid")

        with(checkParams("transactionFinish", listener)) {
            if (isFailure) {
                listener.onIAPV4TransactionFinish(this, marketPid)
                return
            }
        }

        // Order of failures: checkParams first, then a blank pid gives -1, then no selected market
        // gives -8. Only after that does the module finish the transaction.
        if (marketPid.isBlank()) {
            LoggerImpl.e("[HiveIAP] transactionFinish marketPid is empty")
            val errorMsg = "[HiveIAP] transactionFinish need marketPid"
            listener.onIAPV4TransactionFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.IAPV4FinishMarketPidEmpty,
                    errorMsg
                ), marketPid
            )
        } else if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] transactionFinish no selected market")
            listener.onIAPV4TransactionFinish(
                ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] transactionFinish need initialize, productInfo or showPayment API"
                ), marketPid
            )
        } else {
            markets[selectedMarket].transactionFinish(marketPid, listener)
        }
    }

    @Synchronized
    override fun transactionMultiFinish(
        marketPidList: java.util.ArrayList<String>,
        listener: IAPV4.IAPV4TransactionMultiFinishListener
    ) {
        LoggerImpl.d("[HiveIAP] transactionMultiFinish")

        // The failure result is repeated once per pid, so the listener receives a list as long as
        // marketPidList.
        with(checkParams("transactionMultiFinish", listener)) {
            if (isFailure) {
                listener.onIAPV4TransactionMultiFinish(
                    ArrayList<ResultAPI>().apply { marketPidList.forEach { add(this@with) } },
                    marketPidList
                )
                return
            }
        }

        // An empty pid list gets a single -1 result paired with the empty list.
        if (marketPidList.isEmpty()) {
            LoggerImpl.e("[HiveIAP] transactionMultiFinish marketPid is empty")
            val errorMsg = "[HiveIAP] transactionMultiFinish need marketPid"
            listener.onIAPV4TransactionMultiFinish(
                ArrayList<ResultAPI>().apply {
                    add(
                        ResultAPI(
                            -1,
                            ResultAPI.Code.IAPV4FinishMarketPidEmpty,
                            errorMsg
                        )
                    )
                }, marketPidList
            )
        } else if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] transactionMultiFinish no selected market")
            val errorMsg =
                "[HiveIAP] transactionMultiFinish need initialize, productInfo or showPayment API"
            listener.onIAPV4TransactionMultiFinish(
                ArrayList<ResultAPI>().apply {
                    add(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.IAPV4NeedMarketConnect,
                            errorMsg
                        )
                    )
                }, marketPidList
            )
        } else {
            // The task runs asynchronously with a 30000 ms limit. If the limit is reached, the
            // block below builds one -4 result per pid.
            Android.executeAsync(
                TransactionMultiFinishTask(marketPidList, listener),
                30000L
            ) {
                // On timeout every marketPid is reported as a response error.
                val resultList = ArrayList<ResultAPI>()
                marketPidList.forEach {
                    resultList.add(ResultAPI(-4, ResultAPI.Code.IAPV4ResponseError))
                }
                listener.onIAPV4TransactionMultiFinish(resultList, marketPidList)
            }
        }

    }

    override fun getAccountUuid(): String {
        val account = HiveLifecycle.account
        // Returns the account's uuid, or an empty string when the account has none.
        val accountUuid = getObfuscatedAccountId(account)
        return accountUuid
    }

    private fun getObfuscatedAccountId(account: HiveLifecycle.HiveAccount): String {
        val accountUuid = account.getAccountUuid() ?: ""
        LoggerImpl.dL("[HiveIAP] getObfuscatedAccountId: $accountUuid")
        LoggerImpl.dR("[HiveIAP] getObfuscatedAccountId")
        return accountUuid
    }

    override fun getMarketProductInfo(
        marketPidList: ArrayList<String>?,
        listener: IAPV4.IAPV4ProductInfoListener
    ) {
        // Always reports -2 with a null list and a balance of 0, whatever the arguments.
        LoggerImpl.w(
            null, "[HiveIAP] NotSupportMarket getMarketProductInfo"
        )
        listener.onIAPV4ProductInfo(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null,
            0
        )
    }

    /**
     * Always returns "not imported", whatever the type or sdkType.
     */
    override fun getMarketSDKVersion(type: IAPV4.IAPV4Type, sdkType: String): String =
        "not imported"

    /**
     * IAPV4 getProductInfo
     */
    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] getProductInfo")
        val handler = Handler(Looper.getMainLooper())

        // No checkParams here. The module call runs on an IO coroutine, and when there is no entry
        // for selectedMarket the safe call skips it and the listener is not called.
        CoroutineScope(Dispatchers.IO).launch {
            markets[selectedMarket]?.getProductInfo(object : IAPV4.IAPV4ProductInfoListener {
                override fun onIAPV4ProductInfo(
                    result: ResultAPI,
                    iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?,
                    balance: Int
                ) {
                    // Whatever thread the module answers on, the result is reposted to the main
                    // thread.
                    handler.post { listener.onIAPV4ProductInfo(result, iapV4ProductList, balance) }
                }
            })
        }
    }

    /**
     * IAPV4 getSubscriptionProductInfo
     */
    override fun getSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] getSubscriptionProductInfo")
        val handler = Handler(Looper.getMainLooper())

        CoroutineScope(Dispatchers.IO).launch {
            // Same flow as getProductInfo, but for the subscription product list.
            markets[selectedMarket]?.getSubscriptionProductInfo(object : IAPV4.IAPV4ProductInfoListener {
                override fun onIAPV4ProductInfo(
                    result: ResultAPI,
                    iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?,
                    balance: Int
                ) {
                    handler.post { listener.onIAPV4ProductInfo(result, iapV4ProductList, balance) }
                }
            })
        }
    }

    /**
     * market purchase.
     */
    @Synchronized
    override fun purchase(
        marketPid: String,
        iapPayload: String?,
        quantity: Int,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        LoggerImpl.dL("[HiveIAP] purchase marketPid: $marketPid, iapPayload: $iapPayload")
        LoggerImpl.dR("[HiveIAP] purchase marketPid: $marketPid")

        // Every failure below goes through onPurchaseFinish with a null receipt, so the listener
        // is posted to the main thread and no log is sent.
        with(checkParams("purchase", listener)) {
            if (isFailure) {
                onPurchaseFinish(this, null, listener)
                return
            }
        }

        if (marketPid.isBlank()) {
            LoggerImpl.e("[HiveIAP] purchase marketPid is empty")
            val errorMsg = "[HiveIAP] purchase need marketPid"
            onPurchaseFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.IAPV4EmptyParamMarketPID,
                    errorMsg
                ), null, listener
            )
            return
        }

        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] purchase no selected market")
            val errorMsg =
                "[HiveIAP] purchase need initialize, getProductInfo or showPayment API"
            onPurchaseFinish(
                ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    errorMsg
                ), null, listener
            )
            return
        }

        // Quantity must be at least 1. Above 1, it is allowed only for void purchases or the
        // HIVESTORE, XIAOMI_APPSTORE and ANIMATE_GO markets. For example, quantity 3 on another
        // market with a plain listener is rejected with -1, and quantity 0 is always rejected.
        if (quantity <= 0 ||
            (quantity != 1 && (listener !is InnerPurchaseListener || !listener.isVoid) &&
                    selectedMarket != IAPV4.IAPV4Type.HIVESTORE.value &&
                    selectedMarket != IAPV4.IAPV4Type.XIAOMI_APPSTORE.value &&
                    selectedMarket != IAPV4.IAPV4Type.ANIMATE_GO.value)
        ) {
            val errorMsg =
                "[HiveIAP] This market(${IAPV4.IAPV4Type.findDisplayName(selectedMarket)}) does not support multiple quantity($quantity) purchases."
            LoggerImpl.w(errorMsg)
            onPurchaseFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.IAPV4MarketNotSupportedAPI,
                    errorMsg
                ), null, listener
            )
            return
        }

        /**
         * Check market pid in product info
         */
        val productInfo = markets[selectedMarket].getProductInfo(marketPid)
        if (productInfo == null) {
            val errorMsg =
                "[HiveIAP] purchase check error: need product info for marketPid: $marketPid"
            LoggerImpl.e(errorMsg)
            onPurchaseFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.IAPV4ProductNotExist,
                    errorMsg
                ), null, listener
            )
            return
        }

        // The request parameters combine the cached price and currency with the request time,
        // account uuid, payload, quantity and, when present, the market user id.
        val marketPurchaseParams = JSONObject()
        try {
            with(marketPurchaseParams) {
                put(HiveKeys.KEY_market_pid, marketPid)
                put(HiveKeys.KEY_price, productInfo.price)
                put(HiveKeys.KEY_currency, productInfo.currency)
                put(
                    HiveKeys.KEY_request_time_ms, HiveTime.getHiveTimeTimestamp().time
                )
                put(HiveKeys.KEY_account_uuid, HiveLifecycle.account.getAccountUuid())
                put(HiveKeys.KEY_iap_payload, iapPayload)
                put(HiveKeys.KEY_quantity, quantity)
                markets[selectedMarket].marketUserId?.let { put(HiveKeys.KEY_userId, it) }
            }
        } catch (e: JSONException) {
            val errorMsg = "[HiveIAP] purchase marketPid error: $marketPid"
            LoggerImpl.e("[HiveIAP] purchase marketPid error")
            onPurchaseFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.IAPV4PurchaseParamJsonException,
                    errorMsg
                ), null, listener
            )
            return
        }

        // An unfinished transaction for the same market and pid blocks a new purchase with -10, so
        // the caller must restore first.
        if (TransactionInfo.isContains(selectedMarket, marketPid)) {
            LoggerImpl.d("[HiveIAP] purchase transaction market id: ${IAPV4.IAPV4Type.findValue(selectedMarket)}")
            val errorMsg =
                "[HiveIAP] purchase need restore, market id: ${IAPV4.IAPV4Type.findValue(selectedMarket)}"
            onPurchaseFinish(
                ResultAPI(
                    -10,
                    ResultAPI.Code.IAPV4NeedRestore,
                    errorMsg
                ), null, listener
            )
            return
        }

        /**
         * Marketinfo sent to the market module to start pre-purchase.
         */
        CoroutineScope(Dispatchers.IO).launch {
            purchaseAfterPrePurchase(marketPurchaseParams, marketPid, iapPayload, listener)
        }
    }

    @Synchronized
    override fun purchaseSubscription(param: IAPV4.IAPV4PurchaseParam, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.dL("[HiveIAP] purchaseSubscription: $param")
        LoggerImpl.dR("[HiveIAP] purchaseSubscription")

        val marketPid = param.marketPid

        // Uses the same checks as purchase, but logs them under the purchaseSubscriptionUpdate
        // name.
        with(checkParams("purchaseSubscriptionUpdate", listener)) {
            if (isFailure) {
                onPurchaseFinish(this, null, listener)
                return
            }
        }

        if (marketPid.isBlank()) {
            LoggerImpl.e("[HiveIAP] purchaseSubscriptionUpdate marketPid is empty")
            val errorMsg = "[HiveIAP] purchase need marketPid"
            onPurchaseFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.IAPV4EmptyParamMarketPID,
                    errorMsg
                ), null, listener
            )
            return
        }

        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] purchaseSubscriptionUpdate no selected market")
            val errorMsg =
                "[HiveIAP] purchase need initialize, getProductInfo or showPayment API"
            onPurchaseFinish(
                ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    errorMsg
                ), null, listener
            )
            return
        }

        /**
         * Check market pid in product info
         */
        val productInfo = markets[selectedMarket].getProductInfo(marketPid)
        if (productInfo == null) {
            val errorMsg =
                "[HiveIAP] purchase check error: need product info for marketPid: $marketPid"
            LoggerImpl.e("[HiveIAP] purchaseSubscriptionUpdate check error: need product info for marketPid: $marketPid")
            onPurchaseFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.IAPV4ProductNotExist,
                    errorMsg
                ), null, listener
            )
            return
        }

        // Unlike purchase, no quantity key is added, and the payload comes from the param object.
        val marketPurchaseParams = JSONObject()
        try {
            with(marketPurchaseParams) {
                put(HiveKeys.KEY_market_pid, marketPid)
                put(HiveKeys.KEY_price, productInfo.price)
                put(HiveKeys.KEY_currency, productInfo.currency)
                put(
                    HiveKeys.KEY_request_time_ms, HiveTime.getHiveTimeTimestamp().time
                )
                put(HiveKeys.KEY_account_uuid, HiveLifecycle.account.getAccountUuid())
                put(HiveKeys.KEY_iap_payload, param.iapPayload)
                markets[selectedMarket].marketUserId?.let { put(HiveKeys.KEY_userId, it) }
            }
        } catch (e: JSONException) {
            val errorMsg = "[HiveIAP] purchase marketPid error: $marketPid"
            LoggerImpl.e("[HiveIAP] purchaseSubscriptionUpdate marketPid error")
            onPurchaseFinish(
                ResultAPI(
                    -1,
                    ResultAPI.Code.IAPV4PurchaseParamJsonException,
                    errorMsg
                ), null, listener
            )
            return
        }

        // The pending-transaction check works as in purchase and also yields -10.
        if (TransactionInfo.isContains(selectedMarket, marketPid)) {
            LoggerImpl.d("[HiveIAP] purchaseSubscriptionUpdate transaction market id: ${IAPV4.IAPV4Type.findValue(selectedMarket)}")
            val errorMsg =
                "[HiveIAP] purchase need restore, market id: ${IAPV4.IAPV4Type.findValue(selectedMarket)}"
            onPurchaseFinish(
                ResultAPI(
                    -10,
                    ResultAPI.Code.IAPV4NeedRestore,
                    errorMsg
                ), null, listener
            )
            return
        }

        /**
         * Marketinfo sent to the market module to start pre-purchase.
         */
        CoroutineScope(Dispatchers.IO).launch {
            purchaseSubscriptionAfterPrePurchase(marketPurchaseParams, param, listener)
        }
    }

    @Synchronized
    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] restore")

        with(checkParams("restore", listener)) {
            if (isFailure) {
                onRestoreFinish(this, null, listener)
                return
            }
        }

        // With no market selected the result is -8. If the module has not loaded its consumable
        // list, product info is fetched first through a wrapper around the caller's listener.
        // Otherwise the module restores directly.
        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] restore no selected market")
            val errorMsg = "[HiveIAP] restore need initialize, getProductInfo or showPayment API"
            onRestoreFinish(
                ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    errorMsg
                ), null, listener
            )
        } else if (!markets[selectedMarket].isGetConsumableProductList()) {
            LoggerImpl.w("[HiveIAP] restore product list is empty. try internal getProductInfo().")
            markets[selectedMarket].getProductInfo(RestoreProductInfoListener(listener))
        } else {
            markets[selectedMarket].restore(listener)
        }
    }

    @Synchronized
    override fun restoreSubscription(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] restoreSubscription")

        with(checkParams("restoreSubscription", listener)) {
            if (isFailure) {
                onRestoreFinish(this, null, listener)
                return
            }
        }

        // Mirrors restore, but checks the subscription product list and fetches subscription
        // product info when it is missing.
        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] restoreSubscription no selected market")
            val errorMsg = "[HiveIAP] restore need initialize, getProductInfo or showPayment API"
            onRestoreFinish(
                ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    errorMsg
                ), null, listener
            )
        } else if (!markets[selectedMarket].isGetSubscriptionProductList()) {
            LoggerImpl.w("[HiveIAP] restoreSubscription product list is empty. try internal getProductInfo().")
            markets[selectedMarket].getSubscriptionProductInfo(RestoreSubscriptionProductInfoListener(listener))
        } else {
            markets[selectedMarket].restoreSubscription(listener)
        }
    }

    /**
     * IAPV4 select to selected market
     */
    override fun setMarketSelection(type: IAPV4.IAPV4Type) {
        LoggerImpl.d("[HiveIAP] setMarketSelection: ${type.displayName}")
        // Succeeds whenever markets holds any entry for the type, including a placeholder from
        // init. Otherwise selectedMarket is left unchanged.
        if (markets[type.value] != null) {
            selectedMarket = type.value
        } else {
            LoggerImpl.w("[HiveIAP] setMarketSelection failed. : not connected market. Please try marketConnect().")
        }
    }

    override fun setPromotePurchaseMarketPid(marketPID: String) {
        LoggerImpl.w("[HiveIAP] SetPromotePurchaseMarketpid : $marketPID")
        promotePurchaseMarketPid = marketPID
    }

    override fun checkPromotePurchase(listener: IAPV4.IAPV4CheckPromotePurchaseListener) {
        LoggerImpl.d("[HiveIAP] checkPromotePurchase")

        // A failed check is returned with a null pid.
        with(checkParams("checkPromotePurchase", listener)) {
            if (isFailure) {
                listener.onIAPV4CheckPromotePurchase(this, null)
                return
            }
        }

        val marketPid = promotePurchaseMarketPid
        // With no market selected the result is -8. A non-blank stored pid is returned once with a
        // default ResultAPI and then cleared. Otherwise the result carries the positive code 10
        // and a null pid.
        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] purchase no selected market")
            val errorMsg = "[HiveIAP] purchase need initialize, getProductInfo or showPayment API"
            listener.onIAPV4CheckPromotePurchase(
                ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    errorMsg
                ), null
            )
        } else if (marketPid != null && !marketPid.isBlank()) {
            listener.onIAPV4CheckPromotePurchase(ResultAPI(), marketPid)
            promotePurchaseMarketPid = null
        } else {
            listener.onIAPV4CheckPromotePurchase(
                ResultAPI(
                    10,
                    ResultAPI.Code.IAPV4PromoteMarketPidEmpty,
                    "[HIVEIAP] Promote purchase MarketPid is empty or null"
                ), null
            )
        }
    }

    /**
     * IAPV4 market select popup
     */
    override fun showMarketSelection(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] showMarketSelection")
        val url = marketSelectUrl

        // Branch order matters. With a market selected and no URL, that market is returned as a
        // success without showing any UI. With no URL and no selection, the result is -8
        // IAPV4EmptyMarketURL.
        if (isInitialized.not()) {
            LoggerImpl.e("[HiveIAP] showMarketSelection need initialize")
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    "[HiveIAP] showMarketSelection need initialize"
                ), null
            )
        } else if (selectedMarket != 0 &&
            (url == null || url.isBlank())
        ) {
            LoggerImpl.i("[HiveIAP] showMarketSelection auto selected: $selectedMarket")
            listener.onIAPV4MarketInfo(ResultAPI(0, ResultAPI.Code.Success, "success"), ArrayList<IAPV4.IAPV4Type>().apply {
                add(IAPV4.IAPV4Type.findValue(selectedMarket))
            })
        } else if (url == null || url.isBlank()) {
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4EmptyMarketURL,
                    "Market selection URL is empty or null"
                ), null
            )
        } else {

            if (isShowPayment) {
                listener.onIAPV4MarketInfo(
                    ResultAPI(
                        -3,
                        ResultAPI.Code.IAPV4InProgressMarketSelect,
                        "ShowPayment is already in progress"
                    ), null
                )
            } else {
                // Set before posting the launch, so a second call that arrives before the UI opens
                // is already refused.
                isShowPayment = true

                val gameLanguage = Configuration.getGameLanguage()
                val deviceLanguage = Android.getLanguage()
                val paramObject = JSONObject()
                try {
                    // Blank game language becomes an empty string, and a null or blank device
                    // language also becomes an empty string.
                    paramObject.put(HiveKeys.KEY_game_language, gameLanguage.ifBlank { "" })
                    paramObject.put(
                        HiveKeys.KEY_language,
                        if (deviceLanguage.isNullOrBlank()) "" else deviceLanguage
                    )
                } catch (e: JSONException) {
                    // A JSON failure is only logged. The launch goes ahead with whatever
                    // parameters were set.
                    LoggerImpl.w("[HiveIAP] showPayment create param failed, json exception. : $e")
                }
                val paramData = paramObject.toString()

                val handler = Handler(Looper.getMainLooper())
                // Launches the selection UI on the main thread from the most recent activity. The
                // extra asks for a clear background, and the lifecycle object receives the URL,
                // parameters, handler and listener.
                handler.post {
                    val intent = Intent().apply {
                        putExtra("hive_ui_clear_background", true)
                    }

                    HiveUiActivity.launch(
                        HiveActivity.getRecentActivity(), intent, MarketSelectionLifecycle(
                            url, paramData, handler, listener
                        )
                    )
                }
            }
        }
    }

    override fun showCharge(listener: IAPV4.IAPV4BalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] showCharge")

        // Failures report a balance of 0. Otherwise the selected module opens the charge flow.
        with(checkParams("showCharge", listener)) {
            if (isFailure) {
                listener.onIAPV4Balance(this, 0)
                return
            }
        }

        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] showCharge no selected market")
            val errorMsg = "[HiveIAP] showCharge need initialize, getProductInfo or showPayment API"
            listener.onIAPV4Balance(
                ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    errorMsg
                ), 0
            )
        } else {
            markets[selectedMarket].showCharge(listener)
        }
    }

    override fun getBalanceInfo(listener: IAPV4.IAPV4BalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] getBalanceInfo")

        // Checked under the name "balance". Failures report a balance of 0 along with the error.
        with(checkParams("balance", listener)) {
            if (isFailure) {
                listener.onIAPV4Balance(this, 0)
                return
            }
        }

        if (selectedMarket == 0) {
            LoggerImpl.w("[HiveIAP] balance no selected market")
            val errorMsg = "[HiveIAP] getBalanceInfo need initialize, getProductInfo or showPayment API"
            listener.onIAPV4Balance(
                ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4NeedMarketConnect,
                    errorMsg
                ), 0
            )
        } else {
            markets[selectedMarket].getBalanceInfo(listener)
        }
    }

    // Set void payload
    @Synchronized
    override fun voidPurchase(
        marketPid: String,
        iapPayload: String?,
        quantity: Int,
        refundIndex: Int,
        listener: IAPV4.IAPV4PurchaseListener
    ) {
        LoggerImpl.dL("[HiveIAP] voidPurchase marketPid: $marketPid, iapPayload: $iapPayload, refundIndex: $refundIndex")
        LoggerImpl.dR("[HiveIAP] voidPurchase marketPid: $marketPid, refundIndex: $refundIndex")
        // The wrapper marks the purchase as void and carries refundIndex and marketPid. isVoid
        // lets purchase accept a quantity above 1 on any market, and the non-empty marketPid lets
        // a failure send a canceled-revenue event.
        val voidListener = InnerPurchaseListener(listener)
        voidListener.marketPid = marketPid
        voidListener.isVoid = true
        voidListener.refundIndex = refundIndex
        purchase(marketPid, iapPayload, quantity, voidListener)
    }

    @Synchronized
    override fun voidRestore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] voidRestore")
        // Runs a normal restore with a wrapper flagged as void. The wrapper forwards the result to
        // the caller's listener unchanged.
        val voidListener = InnerRestoreListener(listener)
        voidListener.isVoid = true
        restore(voidListener)
    }

    override fun getSelectedMarket(): IAPV4.IAPV4Type {
        return IAPV4.IAPV4Type.findValue(selectedMarket)
    }

    // Set void payload
    @Synchronized
    override fun voidTransactionFinish(
        marketPid: String,
        listener: IAPV4.IAPV4TransactionFinishListener
    ) {
        LoggerImpl.d("[HiveIAP] voidTransactionFinish marketPid: $marketPid")
        // Runs transactionFinish with a wrapper flagged as void. The wrapper forwards to the
        // original listener.
        val voidListener = InnerTransactionFinishListener(listener)
        voidListener.isVoid = true
        transactionFinish(marketPid, voidListener)
    }

    override fun showInAppMessages(categoryId: Int, listener: ((resultCode: Int) -> Unit)?) {
        LoggerImpl.d("[HiveIAP] showInAppMessages")
        // Looked up by type, independent of the markets map.
        val market = IapV4Module.getMarket(
            IAPV4.IAPV4Type.GOOGLE_PLAYSTORE
        )?.marketModuleInstance

        // Only works when Google Play is the selected market and its module is available.
        // Otherwise a non-null listener gets -98.
        if (selectedMarket != IAPV4.IAPV4Type.GOOGLE_PLAYSTORE.value ||
            market == null) {
            LoggerImpl.w("[HiveIAP] showInAppMessages - no selected PlayStore")
            listener?.invoke(-98)
        } else {
            market.showInAppMessages(categoryId, listener)
        }
    }

    /**
     * Keeps the list of pending transactions in the "iapv4.purchase_transaction_info" property,
     * serialized through Android.serialize, so it survives restarts.
     */
    class TransactionInfo : DataModel() {
        class Transaction internal constructor(
            var marketId: Int, var marketPid: String
        ) : DataModel(), Serializable {
            var serverId: String? = null
            var iapPayload: String? = null
            var purchaseVid: String? = null
            var receipt: String? = null
            var signature: String? = null

            /**
             * Two transactions are equal when they share marketId and marketPid. The list's
             * indexOf, contains and remove calls depend on this and ignore every other field.
             */
            override fun equals(other: Any?): Boolean {
                if (other is Transaction) {
                    return (marketId == other.marketId && marketPid == other.marketPid)
                }
                return false
            }

            override fun toString(): String {
                return with(StringBuilder()) {
                    append("\nmarketId : ").append(marketId)
                    append("\nmarketPid : ").append(marketPid)
                    append("\nserverId : ").append(serverId)
                    append("\niapPayload : ").append(iapPayload)
                    append("\npurchaseVid : ").append(purchaseVid)
                    append("\n\nreceipt : ").append(receipt)
                    append("\nsignature : ").append(signature).append('\n')
                }.toString()
            }

            companion object {
                /**
                 * Fixes the serialized class identity. A mismatch with stored records breaks
                 * deserializing them.
                 */
                private const val serialVersionUID = 324897349L
            }
        }

        companion object {
            /**
             * Pending transactions
             */
            private var transactions: ArrayList<Transaction> = load()

            /**
             * transaction Load pending transaction record
             */
            private fun load(): ArrayList<Transaction> {
                val jsonTransactionInfo =
                    Property.INSTANCE.getValue("iapv4.purchase_transaction_info")
                // A blank property gives an empty list. A failed deserialize or cast is logged and
                // also gives an empty list.
                transactions = (if (jsonTransactionInfo.isNullOrBlank()) {
                    ArrayList()

                } else {
                    try {
                        @Suppress("UNCHECKED_CAST")
                        Android.deserialize(jsonTransactionInfo) as ArrayList<Transaction>
                    } catch (exception: Exception) {
                        LoggerImpl.w("[HiveIAP] Transaction load failed. $exception")
                        ArrayList()
                    }
                })
                return transactions
            }

            /**
             * transaction Save pending transaction record
             */
            private fun save(): String? {
                val jsonTransactionInfo = Android.serialize(transactions)
                // The property is written and flushed only when serialization produced a non-blank
                // string. The string is returned even when nothing was written.
                jsonTransactionInfo
                    ?.takeIf(String::isNotBlank)
                    ?.let {
                        Property.INSTANCE.run {
                            setValue(
                                "iapv4.purchase_transaction_info", it
                            )
                            writeProperties()
                        }
                    }
                return jsonTransactionInfo
            }

            /**
             * transaction Add pending transaction
             */
            fun add(transaction: Transaction) {
                // An empty in-memory list is reloaded from storage before each operation, so the
                // first use after an empty load reads the property again.
                if (transactions.isEmpty()) load()
                transactions.add(transaction)
                save()
            }

            /**
             * transaction Get the pending transaction
             */
            operator fun get(marketId: Int, marketPid: String): Transaction? {
                // Builds a probe with only the key pair, which works because equals compares just
                // those two fields.
                val transaction = Transaction(marketId, marketPid)
                if (transactions.isEmpty()) load()
                // Returns the stored instance, with its receipt and other fields, rather than the
                // probe.
                val index = transactions.indexOf(transaction)
                if (index < 0) {
                    return null
                }
                return transactions[index]
            }

            /**
             * transaction Check the pending transaction
             */
            fun isContains(marketId: Int, marketPid: String): Boolean {
                val transaction = Transaction(marketId, marketPid)
                if (transactions.isEmpty()) load()
                return transactions.contains(transaction)
            }

            /**
             * transaction Remove pending transaction
             */
            fun remove(marketId: Int, marketPid: String) {
                val transaction = Transaction(marketId, marketPid)
                if (transactions.isEmpty()) load()
                // Storage is rewritten only when an entry was actually removed.
                if (transactions.remove(transaction)) {
                    save()
                }
            }

            /**
             * transaction Remove pending transaction
             */
            fun remove(transaction: Transaction) {
                if (transactions.isEmpty()) load()
                if (transactions.remove(transaction)) {
                    save()
                }
            }

            /**
             * Clears the list in memory and replaces it with a new empty list before saving.
             */
            fun reset() {
                transactions.clear()
                transactions = ArrayList()
                save()
            }

            /**
             * transaction Get pending transaction
             */
            fun get(): ArrayList<Transaction> {
                // Returns the same list object that this companion holds, not a copy.
                if (transactions.isEmpty()) load()
                return transactions
            }
        }
    }

    /**
     * Forwards results to the wrapped listener unchanged. The mutable fields carry void state that
     * purchase and onPurchaseFinish read through type checks.
     */
    internal class InnerPurchaseListener(val listener: IAPV4.IAPV4PurchaseListener) :
        IAPV4.IAPV4PurchaseListener {
        var isVoid: Boolean = false
        var refundIndex: Int = 0
        var marketPid: String = ""

        override fun onIAPV4Purchase(result: ResultAPI, iapv4Receipt: IAPV4.IAPV4Receipt?) {
            listener.onIAPV4Purchase(result, iapv4Receipt)
        }
    }

    /**
     * A pass-through wrapper whose isVoid flag is set by voidRestore.
     */
    internal class InnerRestoreListener(private val listener: IAPV4.IAPV4RestoreListener) :
        IAPV4.IAPV4RestoreListener {
        var isVoid: Boolean = false

        override fun onIAPV4Restore(
            result: ResultAPI, iapv4ReceiptList: java.util.ArrayList<IAPV4.IAPV4Receipt>?
        ) {
            listener.onIAPV4Restore(result, iapv4ReceiptList)
        }
    }

    /**
     * A pass-through wrapper whose isVoid flag is set by voidTransactionFinish.
     */
    internal class InnerTransactionFinishListener(private val listener: IAPV4.IAPV4TransactionFinishListener) :
        IAPV4.IAPV4TransactionFinishListener {
        var isVoid: Boolean = false

        override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String?) {
            listener.onIAPV4TransactionFinish(result, marketPid)
        }
    }

    /**
     * Market info parsed from the market JSON of the IAP server.
     */
    internal class IAPV4Market @Throws(JSONException::class) constructor(jsonMarketInfo: String) {
        var iapType: IAPV4.IAPV4Type
        var marketAppId: String
        var marketPidList: ArrayList<String>
        var marketSubscriptionPidList: ArrayList<String> = ArrayList()
        var originalJson: String = jsonMarketInfo
        var licenseKey: String = ""
        var receiptLevel: Int

        init {
            if (jsonMarketInfo.isBlank()) {
                throw NullPointerException("jsonMarketInfo is null")
            }

            val jsonObject = JSONObject(originalJson)
            iapType = IAPV4.IAPV4Type.findValue(jsonObject.getInt("market_id"))
            marketAppId = jsonObject.optString("market_app_id")
            // optInt returns 0 when receipt_level is absent, so only an explicit 4 selects the
            // OneStoreV4 module in marketConnect.
            receiptLevel = jsonObject.optInt("receipt_level")
            marketPidList = createMarketPidList(jsonObject.optJSONArray("market_pid_list"))
            marketSubscriptionPidList = createMarketPidList(jsonObject.optJSONArray("market_subs_pid_list"))

            // A market with only subscription pids, for example an empty market_pid_list and one
            // subscription pid, still passes this check.
            if (marketPidList.isEmpty() && marketSubscriptionPidList.isEmpty()) {
                throw NullPointerException("Invalid market pid list")
            }
        }

        /**
         * createMarketPidList
         */
        @Throws(JSONException::class)
        private fun createMarketPidList(jsonArray: JSONArray?): ArrayList<String> {
            // A missing array gives an empty list. Otherwise each element is read in order with
            // getString.
            return jsonArray?.run {
                val length = length()
                ArrayList<String>(length).apply {
                    for (i in 0 until length) {
                        add(getString(i))
                    }
                }
            } ?: ArrayList()
        }

        fun toJson(): JSONObject {
            val jsonObject = JSONObject()
            try {
                // Keys are camelCase, unlike the server's snake_case input, and this object is
                // only used by toString. JSONException from put is swallowed.
                jsonObject.put("marketId", iapType)
                jsonObject.put("marketAppId", marketAppId)
                jsonObject.put("marketPidList", marketPidList)
                jsonObject.put("marketSubscriptionPidList", marketSubscriptionPidList)
                jsonObject.put("originalJson", originalJson)
                jsonObject.put("licenseKey", licenseKey)
                jsonObject.put("receiptLevel", receiptLevel)
            } catch (e: JSONException) {
                /*
                 * must not possible
                 */
            }
            return jsonObject
        }

        /**
         * Prefixes the JSON text with "IAPMarket " and ends it with a newline, for log output.
         */
        override fun toString(): String = StringBuffer("IAPMarket ").run {
            append(toJson().toString())
            append("\n")
        }.toString()
    }
}
