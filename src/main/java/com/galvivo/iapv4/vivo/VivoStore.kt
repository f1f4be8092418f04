/*
 * Implements the Vivo market backend for the IAPV4 layer as a single shared object. marketConnect
 * checks that the Vivo SDK is available and that product IDs are configured. purchase gets a
 * server signature, saves the product under a random order number and hands payment to the Vivo
 * SDK, whose callback records a transaction. Orders the SDK reports as missed are matched against
 * those saved products and become reorder transactions. restore collects the stored Vivo
 * transactions after a short delay, and transactionFinish reports the order complete and drops the
 * saved product and the transaction. purchase and restore each refuse to start while isPurchasing
 * or isRestoring is set, and vivoStoreHelper exists only after marketConnect has run.
 */
package com.galvivo.iapv4.vivo

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.PropertyManager
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.iapv4.IapV4Network
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.vivo.unionsdk.open.MissOrderEventHandler
import com.vivo.unionsdk.open.OrderResultInfo
import com.vivo.unionsdk.open.VivoUnionSDK

import java.util.UUID

import org.json.JSONException
import org.json.JSONObject
import kotlin.math.roundToInt

internal object VivoStore : BaseMarketAPI() {

    /**
     * Name of the property store that maps each cpOrderNumber to the JSON of the product being
     * bought, kept from before payment until the order is settled.
     */
    private const val VIVO_PURCHASE_CONFIG: String = "vivopurchaseconfig.dat"
    private const val LOG_TAG: String = "[HiveIAP] VivoStore"

    /**
     * Created in marketConnect. Any purchase, transactionFinish or missed-order handling before
     * that throws, because the property is still uninitialized.
     */
    internal lateinit var vivoStoreHelper: VivoStoreHelper
    /**
     * Forwards each missed-order list from the SDK to onMissOrderResult. The handler is registered
     * in marketConnect and triggered by every queryMissOrderResult call.
     */
    private val missOrderEventHandler = MissOrderEventHandler { onMissOrderResult(it) }

    /**
     * Set only after internalPurchase has validated the product. It is cleared when signature
     * building fails, in onPayResult for any result code, and in transactionFinish.
     */
    private var isPurchasing = false
    /**
     * Set inside restore's delayed block when a stored Vivo transaction exists. It is cleared by
     * finishRestoreTransaction and transactionFinish.
     */
    private var isRestoring = false

    /**
     * Writes the store right after each removal, so the saved set follows each step of a purchase.
     */
    internal fun removeVivoPurchaseConfig(key: String) {
        val pm = PropertyManager.getInstance(VIVO_PURCHASE_CONFIG)
        pm.remove(key)
        pm.write()
    }

    internal fun saveVivoPurchaseConfig(key: String, value: String) {
        val pm = PropertyManager.getInstance(VIVO_PURCHASE_CONFIG)
        pm.set(key, value)
        pm.write()
    }

    /**
     * Passes an empty pid list to internalProductInfo and then asks the SDK for missed orders for
     * the configured open id. Those orders arrive later through missOrderEventHandler.
     */
    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("$LOG_TAG getProductInfo")
        internalProductInfo("VivoStore", arrayListOf(), listener)

        VivoUnionSDK.queryMissOrderResult(Configuration.chinaMarketVivoOpenId)
    }

    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.d("$LOG_TAG marketConnect")

        // A fresh helper replaces any previous one on each connect.
        vivoStoreHelper = VivoStoreHelper()

        // Registered before the availability and pid checks, so the handler is in place even when
        // connecting fails.
        VivoUnionSDK.registerMissOrderEventHandler(HiveCoreInitializer.initContext, missOrderEventHandler)

        val supportedTypes = arrayListOf(IAPV4Type.VIVO_APPSTORE)

        // Each failure path sets isInitialized to false and still reports VIVO_APPSTORE as the
        // supported type.
        if (!vivoStoreHelper.checkVivoSDKAvailable()) {
            LoggerImpl.e("$LOG_TAG checkVivoSDKAvailable is false.")
            isInitialized = false
            val code = ResultAPI.Code.IAPV4NotSupportedMarket
            val result = ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                code,
                "(VivoStore initialize not supported market)"
            )
            listener.onIAPV4MarketInfo(result, supportedTypes)
            return
        }

        // Fails only when both lists are empty. Subscription pids alone are enough to connect.
        if (market.marketPidList.isEmpty() && market.marketSubscriptionPidList.isEmpty()) {
            LoggerImpl.e("$LOG_TAG pids is nothing.")
            isInitialized = false
            val code = ResultAPI.Code.IAPV4FailMarketConnect
            val result = ResultAPI(
                ResultAPI.NETWORK,
                code,
                "(VivoStore pids is nothing)"
            )
            listener.onIAPV4MarketInfo(result, supportedTypes)

            return
        }

        // Logs only the non-subscription pids.
        for (pid in market.marketPidList) {
            LoggerImpl.i(null, "$LOG_TAG pid : $pid")
        }
        isInitialized = true

        listener.onIAPV4MarketInfo(ResultAPI(), supportedTypes)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity).let {
            // Re-queries missed orders only after a successful connect, and skips the query while
            // a purchase is waiting for its pay callback.
            if (isInitialized && !isPurchasing) {
                VivoUnionSDK.queryMissOrderResult(Configuration.chinaMarketVivoOpenId)
            }
        }
    }

    override fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4PurchaseListener) {
        // The purchasing check comes before the restoring check. Both report IN_PROGRESS with a
        // null receipt and leave the flags unchanged.
        when {
            isPurchasing -> {
                LoggerImpl.e("$LOG_TAG purchase error: now Purchasing!")
                val code = ResultAPI.Code.IAPV4InProgressPurchasing
                val result = ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    code,
                    "(VivoStore purchase error: now Purchasing!)"
                )
                IapV4Impl.onPurchaseFinish(result, null, listener)
            }

            isRestoring -> {
                LoggerImpl.e("$LOG_TAG purchase error: now Restoring!")
                val code = ResultAPI.Code.IAPV4InProgressRestoring
                val result = ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    code,
                    "(VivoStore purchase error: now Restoring!)"
                )
                IapV4Impl.onPurchaseFinish(result, null, listener)
            }

            else -> {
                LoggerImpl.d("$LOG_TAG purchase")
                internalPurchase(marketPid, iapPayload, listener)
            }
        }
    }

    private fun internalPurchase(marketPid: String, iapPayload: String?, listener: IAPV4PurchaseListener) {
        // A blank pid or an unknown product fails here, before isPurchasing is set, so nothing
        // needs resetting.
        val product = getProductInfo(marketPid)

        LoggerImpl.i("$LOG_TAG purchase marketPid: $marketPid")

        if (marketPid.isBlank() || product == null) {
            LoggerImpl.w("$LOG_TAG purchase error: need product info for market pid: $marketPid")
            val code = ResultAPI.Code.IAPV4EmptyParamMarketPID
            val result = ResultAPI(
                ResultAPI.INVALID_PARAM,
                code,
                "(VivoStore purchase error: need product info for market pid)"
            )
            IapV4Impl.onPurchaseFinish(result, null, listener)
            return
        }

        // After this point every exit must clear the flag: a JSON failure, an empty signature, or
        // onPayResult. Until then, both purchase and restore are refused.
        isPurchasing = true

        val vivoAppId = Configuration.chinaMarketVivoAppId
        // Random order number. It keys the saved product entry, goes into both the signature
        // request and the pay info, and comes back in missed-order reports.
        val cpOrderNumber: String = UUID.randomUUID().toString()
        // Price in hundredths as an integer string, rounded. For example, price 6.0 gives "600".
        val totalAmount = (product.price * 100).roundToInt().toString()
        val notifyUrl = UrlManager.ChinaMarketCallbackUrl.vivo
        val productName = product.title
        val productDesc = product.description
        // The market pid travels as ext_info in the signed data and the pay info.
        val extraInfo = marketPid

        // These fields are sent to the signature endpoint. The same values, minus appid, are later
        // passed to createPayInfo.
        val signatureData = JSONObject()
        try {
            with(signatureData) {
                put("appid", Configuration.appId)
                put("vivo_app_id", vivoAppId)
                put("cp_order_number", cpOrderNumber)
                put("order_amount", totalAmount)
                put("product_name", productName)
                put("product_desc", productDesc)
                put("notify_url", notifyUrl)
                put("ext_info", extraInfo)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            val code = ResultAPI.Code.IAPV4FailPayment
            val result = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                code,
                "(VivoStore purchase error: fail create signature data)"
            )
            IapV4Impl.onPurchaseFinish(result, null, listener)

            isPurchasing = false
            return
        }

        // The lambda receives the signature response. A null or empty response ends the purchase
        // with RESPONSE_FAIL and clears isPurchasing before any product is saved.
        IapV4Network.signature(IapV4Network.REQUEST_NETWORK_API.REQUEST_SIGNATURE, signatureData) { response ->
            if (response.isNullOrEmpty()) {
                val code = ResultAPI.Code.IAPV4FailPayment
                val result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    code,
                    "(VivoStore purchase error: fail create payInfo)"
                )
                IapV4Impl.onPurchaseFinish(result, null, listener)

                isPurchasing = false
                return@signature
            }

            // Combines the signed fields with the server response into the pay info string that
            // payV2 takes.
            val payInfo = vivoStoreHelper.createPayInfo(
                vivoAppId,
                cpOrderNumber,
                productName,
                productDesc,
                totalAmount,
                notifyUrl,
                extraInfo,
                response
            )

            LoggerImpl.i("$LOG_TAG purchase signature $response")
            LoggerImpl.i("$LOG_TAG purchase payInfo $payInfo")

            // Saved before payV2 is called. If the pay callback never arrives, onMissOrderResult
            // can still find the product by cpOrderNumber and rebuild a transaction.
            saveVivoPurchaseConfig(cpOrderNumber, product.toJSON().toString())

            // The most recent activity is used as the context for the payment UI.
            val context = HiveActivity.recentActivity

            VivoUnionSDK.payV2(
                context,
                payInfo
            ) { resultCode, orderResultInfo ->
                onPayResult(
                    marketPid,
                    totalAmount,
                    product,
                    iapPayload,
                    listener,
                    cpOrderNumber,
                    resultCode,
                    orderResultInfo
                )
            }
        }

        // These logs run right after the signature request is issued, whatever its outcome.
        LoggerImpl.i("$LOG_TAG purchase productName: ${product.title}")
        LoggerImpl.i("$LOG_TAG purchase productDesc: ${product.description}")
        LoggerImpl.i("$LOG_TAG purchase callbackUrl: ${UrlManager.ChinaMarketCallbackUrl.vivo}")
    }

    /**
     * Builds receipts from every stored Vivo transaction. Entries whose receipt fails to parse or
     * whose pid has no product info are skipped with a warning but stay stored, since only
     * transactionFinish removes transactions. Both outcomes clear isRestoring.
     */
    private fun finishRestoreTransaction(listener: IAPV4RestoreListener) {
        LoggerImpl.d("$LOG_TAG finish restore transaction")
        val receipts = arrayListOf<IAPV4.IAPV4Receipt>()
        for (transaction in IapV4Impl.TransactionInfo.get()) {
            if (transaction.marketId == IAPV4.IAPV4Type.VIVO_APPSTORE.value) {
                val purchaseInfo: VivoStorePurchaseInfo? = try {
                    VivoStorePurchaseInfo(transaction.receipt)
                } catch (e: Exception) {
                    LoggerImpl.w("$LOG_TAG invalid response data: $e")
                    null
                }
                val product = getProductInfo(transaction.marketPid)
                if (product != null && purchaseInfo != null) {
                    val payload = transaction.iapPayload ?: ""
                    val restoreData =
                        VivoStoreReceipt(product, purchaseInfo, payload)
                    receipts.add(restoreData)
                } else {
                    LoggerImpl.w("$LOG_TAG invalid response data")
                }
            }
        }

        when {
            // Example: two stored Vivo transactions, one with an unknown pid, give one receipt and
            // a SUCCESS result with count 1. If no transaction yields a receipt, the result is
            // RESTORE_NOT_OWNED.
            receipts.isEmpty() -> {
                LoggerImpl.i("$LOG_TAG restore not owned.")
                isRestoring = false
                val code = ResultAPI.Code.IAPV4NothingToRestore
                val result = ResultAPI(
                    ResultAPI.RESTORE_NOT_OWNED,
                    code,
                    "(VivoStore restore not owned)"
                )
                IapV4Impl.onRestoreFinish(result, null, listener)
            }
            else -> {
                isRestoring = false
                LoggerImpl.i("$LOG_TAG restore success: " + receipts.size)
                val code = ResultAPI.Code.Success
                val result = ResultAPI(
                    ResultAPI.SUCCESS,
                    code,
                    "$LOG_TAG restore success: ${receipts.size}"
                )
                IapV4Impl.onRestoreFinish(result, receipts, listener)
            }
        }
    }

    /**
     * Checks the purchasing flag first, then the restoring flag. Both report IN_PROGRESS with no
     * receipts and leave the flags unchanged.
     */
    override fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.d("$LOG_TAG restore")
        when {
            isPurchasing -> {
                LoggerImpl.e("$LOG_TAG restore error: now Purchasing!")
                val code = ResultAPI.Code.IAPV4InProgressPurchasing
                val result = ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    code,
                    "(VivoStore restore error: now Purchasing!)"
                )
                IapV4Impl.onRestoreFinish(result, null, listener)
            }

            isRestoring -> {
                LoggerImpl.e("$LOG_TAG restore error: now Restoring!")
                val code = ResultAPI.Code.IAPV4InProgressRestoring
                val result = ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    code,
                    "(VivoStore restore error: now Restoring!)"
                )
                IapV4Impl.onRestoreFinish(result, null, listener)
            }

            else -> {
                // The query's answer arrives through missOrderEventHandler. Any reorder
                // transactions it adds before the delay ends are included in this restore.
                VivoUnionSDK.queryMissOrderResult(Configuration.chinaMarketVivoOpenId)
                // 미처리 주문 조회 후 잠시 뒤에 저장된 Vivo 트랜잭션을 확인한다.
                Handler(Looper.getMainLooper()).postDelayed({
                    // isRestoring doubles as the "found" marker. It becomes true if any stored
                    // transaction is a Vivo one and stays true until finishRestoreTransaction
                    // clears it.
                    IapV4Impl.TransactionInfo.get().forEach {
                        if (it.marketId == IAPV4.IAPV4Type.VIVO_APPSTORE.value) {
                            isRestoring = true
                        }
                    }
                    if (isRestoring) {
                        finishRestoreTransaction(listener)
                    } else {
                        // No Vivo transaction was found, so isRestoring stays false and the caller
                        // gets RESTORE_NOT_OWNED.
                        LoggerImpl.i("$LOG_TAG restore transaction is nothing")
                        val code = ResultAPI.Code.IAPV4NothingToRestore
                        val result = ResultAPI(
                            ResultAPI.RESTORE_NOT_OWNED,
                            code,
                            "(VivoStore RESTORE_NOT_OWNED)"
                        )
                        IapV4Impl.onRestoreFinish(result, null, listener)
                    }
                }, 2000L)
            }
        }
    }

    /**
     * Looks up the stored Vivo transaction for the pid. If none exists, it reports RESPONSE_FAIL
     * as a not-owned item.
     */
    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.d("$LOG_TAG transactionFinish : $marketPid")

        val transaction = IapV4Impl.TransactionInfo.get(IAPV4Type.VIVO_APPSTORE.value, marketPid)
        val receiptResult: VivoStoreReceipt?
        val iapResult: ResultAPI

        if (transaction != null) {
            val purchaseInfo: VivoStorePurchaseInfo? = try {
                VivoStorePurchaseInfo(transaction.receipt)
                    .also {
                        // Reports the order complete to Vivo and drops the saved product entry.
                        // Both happen only when the receipt parses, and before the product lookup,
                        // so they run even if that lookup then fails.
                        vivoStoreHelper.reportOrderComplete(it.transNo, it.isReOrder)
                        removeVivoPurchaseConfig(it.cpOrderNumber)
                    }
            } catch (e: Exception) {
                LoggerImpl.w("$LOG_TAG invalid transaction data: $e")
                null
            }
            val product = getProductInfo(transaction.marketPid)
            if (product != null && purchaseInfo != null) {
                LoggerImpl.dL("$LOG_TAG transaction consume : $transaction")
                LoggerImpl.dR("$LOG_TAG transaction consume : " + transaction.marketPid)

                iapResult = ResultAPI()
                receiptResult = VivoStoreReceipt(product, purchaseInfo, transaction.iapPayload ?: "")
            } else {
                LoggerImpl.w("$LOG_TAG invalid transaction data")
                receiptResult = null
                val code = ResultAPI.Code.IAPV4ResponseError
                iapResult = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    code,
                    "(VivoStore invalid response data)"
                )
            }
            // The transaction is removed whether or not its receipt and product were valid.
            IapV4Impl.TransactionInfo.remove(transaction)
        } else {
            LoggerImpl.w("$LOG_TAG transactionFinish consume - not owned purchase item : $marketPid")
            receiptResult = null
            val code = ResultAPI.Code.IAPV4ResponseError
            iapResult = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                code,
                "(VivoStore transactionFinish - not owned purchase item : $marketPid)"
            )
        }
        // Both flags are cleared on every path, including the not-owned case.
        isPurchasing = false
        isRestoring = false

        IapV4Impl.onTransactionFinish(iapResult, marketPid, receiptResult, listener)
    }

    /**
     * Runs as the payV2 callback. resultCode 0 records a transaction and returns a receipt, -1
     * reports a cancel, and any other code reports a payment failure.
     */
    private fun onPayResult(
        marketPid: String,
        totalAmount: String,
        product: IAPV4Product,
        iapPayload: String?,
        listener: IAPV4PurchaseListener,
        cpOrderNumber: String,
        resultCode: Int,
        orderResultInfo: OrderResultInfo
    ) {
        when (resultCode) {
            0 -> {
                LoggerImpl.i("$LOG_TAG purchase onSuccess")

                // uid and vid are added only when they are non-blank. is_reorder is false here and
                // true on the missed-order path.
                val orderInfo = JSONObject()
                try {
                    with(orderInfo) {
                        put(HiveKeys.KEY_transNo, orderResultInfo.transNo)
                        val uid = HiveLifecycle.account.uid
                        if (!uid.isNullOrBlank()) {
                            put(HiveKeys.KEY_uid, HiveLifecycle.account.uid)
                        }
                        val vid = HiveLifecycle.account.vid
                        if (!vid.isNullOrBlank()) {
                            put(HiveKeys.KEY_vid, HiveLifecycle.account.vid)
                        }
                        put(HiveKeys.KEY_productId, marketPid)
                        put(HiveKeys.KEY_cpOrderNumber, orderResultInfo.cpOrderNumber)
                        put(HiveKeys.KEY_productPrice, totalAmount)
                        put(HiveKeys.KEY_is_reorder, false)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // The stored transaction holds this JSON as its receipt, so restore and
                // transactionFinish can rebuild the purchase info from it later.
                val purchaseData = VivoStorePurchaseInfo(orderInfo.toString())
                val transaction =
                    IapV4Impl.TransactionInfo.Transaction(IAPV4.IAPV4Type.VIVO_APPSTORE.value, marketPid)
                with(transaction) {
                    serverId = Configuration.serverId
                    this.iapPayload = iapPayload
                    purchaseVid = purchaseData.vid
                    receipt = purchaseData.originalJson
                }
                IapV4Impl.TransactionInfo.add(transaction)

                val receipt = VivoStoreReceipt(product, purchaseData, iapPayload, false)
                val result = ResultAPI()

                IapV4Impl.onPurchaseFinish(result, receipt, listener)

                LoggerImpl.i("$LOG_TAG purchase onSuccess transNo ${orderResultInfo.transNo}")
                LoggerImpl.i("$LOG_TAG purchase onSuccess orderResultInfo $orderResultInfo")
            }
            -1 -> {
                val code = ResultAPI.Code.IAPV4CancelPayment
                val result = ResultAPI(
                    ResultAPI.CANCELED,
                    code,
                    "(VivoStore resultCode:$resultCode)"
                )
                IapV4Impl.onPurchaseFinish(result, null, listener)
            }
            else -> {
                val code = ResultAPI.Code.IAPV4FailPayment
                val result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    code,
                    "(VivoStore resultCode:$resultCode)"
                )
                IapV4Impl.onPurchaseFinish(result, null, listener)
            }
        }
        // The saved product entry is dropped for every result code. A later missed-order report
        // for this order number then finds no entry and is only reported complete.
        removeVivoPurchaseConfig(cpOrderNumber)

        // Cleared for every result code, whether success, cancel or failure.
        isPurchasing = false
    }

    /**
     * A null or empty list does nothing. Otherwise each OrderResultInfo is handled against the
     * saved product entries.
     */
    private fun onMissOrderResult(missOrderList: List<*>?) {
        if (missOrderList.isNullOrEmpty()) {
            return
        }
        LoggerImpl.d("$LOG_TAG missOrdmissOrdererEventHandler list : $missOrderList")
        LoggerImpl.d("$LOG_TAG missOrderEventHandler list size : ${missOrderList.size}")

        val missOrderItems = arrayListOf<OrderResultInfo>()
        // Elements that are not OrderResultInfo are ignored.
        missOrderList.forEach {
            if (it is OrderResultInfo) {
                missOrderItems.add(it)
            }
        }

        missOrderItems.iterator().forEach {
            LoggerImpl.i("$LOG_TAG MissOrderEventHandler cpOrderNumber ${it.cpOrderNumber}")

            val pm = PropertyManager.getInstance(VIVO_PURCHASE_CONFIG)
            val jsonString = pm.get(it.cpOrderNumber)
            // No saved entry for this order number, for example because onPayResult already
            // removed it. The order is only reported complete as a reorder, and no transaction is
            // created.
            if (jsonString == null || jsonString.isEmpty()) {
                vivoStoreHelper.reportOrderComplete(it.transNo, true)
                LoggerImpl.d("$LOG_TAG missOrderEventHandler reportOrderComplete transNo $it")
                return@forEach
            }
            val product: JSONObject
            try {
                LoggerImpl.d("$LOG_TAG missOrderEventHandler product is not null.")
                product = JSONObject(jsonString)
                // optString gives an empty string for a missing key. An empty pid or price is then
                // left out of the rebuilt receipt below.
                val marketPid = product.optString("marketPid")
                val price = product.optString("price")
                // A stored transaction for the same pid with the same cpOrderNumber means the
                // order is already recorded. In that case only the saved entry is removed and no
                // second transaction is added.
                if (IapV4Impl.TransactionInfo.isContains(IAPV4.IAPV4Type.VIVO_APPSTORE.value, marketPid)) {
                    LoggerImpl.d("$LOG_TAG missOrderEventHandler product has transaction, marketPid : $marketPid")

                    val transaction = IapV4Impl.TransactionInfo.get(IAPV4.IAPV4Type.VIVO_APPSTORE.value, marketPid)
                    if (transaction != null) {
                        LoggerImpl.d("$LOG_TAG missOrderEventHandler product has transaction")
                        val purchaseInfo = VivoStorePurchaseInfo(transaction.receipt)
                        if (purchaseInfo.cpOrderNumber.isNotEmpty() && purchaseInfo.cpOrderNumber == it.cpOrderNumber) {
                            LoggerImpl.d("$LOG_TAG missOrderEventHandler product has transaction and cpOrderNumber exist ${purchaseInfo.cpOrderNumber}")
                            removeVivoPurchaseConfig(it.cpOrderNumber)
                            return
                        }
                    } else {
                        LoggerImpl.d("$LOG_TAG missOrderEventHandler product has no transaction")
                    }
                }

                // The reorder receipt sets is_reorder to true and carries no uid or vid, unlike
                // the one built in onPayResult.
                val orderInfo = JSONObject()
                try {
                    with(orderInfo) {
                        put(HiveKeys.KEY_transNo, it.transNo)
                        if (marketPid.isNotEmpty()) {
                            put(HiveKeys.KEY_productId, marketPid)
                        }
                        put(HiveKeys.KEY_cpOrderNumber, it.cpOrderNumber)
                        if (price.isNotEmpty()) {
                            put(HiveKeys.KEY_productPrice, price)
                        }
                        put(HiveKeys.KEY_is_reorder, true)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val purchaseData = VivoStorePurchaseInfo(orderInfo.toString())
                // Unlike the purchase path, this transaction gets no iapPayload.
                val newTransaction =
                    IapV4Impl.TransactionInfo.Transaction(IAPV4.IAPV4Type.VIVO_APPSTORE.value, marketPid)
                with(newTransaction) {
                    serverId = Configuration.serverId
                    purchaseVid = purchaseData.vid
                    receipt = purchaseData.originalJson
                }
                IapV4Impl.TransactionInfo.add(newTransaction)

                // The saved entry is removed only after the rebuilt transaction has been added.
                removeVivoPurchaseConfig(it.cpOrderNumber)
                LoggerImpl.d("$LOG_TAG missOrderEventHandler add transaction $newTransaction")
            } catch (exception: JSONException) {
                exception.printStackTrace()
            }
        }
    }
}
