/*
 * Implements the Lebi market backend of the IAP v4 layer as a singleton: it connects through
 * LebiStoreHelper, caches the product list and blacklist URLs it returns, and serves balance,
 * product, purchase, charge, restore and transaction-finish requests. A purchase first reads the
 * balance; if the product price exceeds it a charge dialog opens, otherwise the helper buys
 * directly, and a successful purchase with purchase info is saved through
 * IapV4Impl.TransactionInfo. Restore and the finish methods read those saved transactions back and
 * rebuild receipts from them, and the finish methods remove them. The isPurchasing and isRestoring
 * flags are shared by these paths to refuse overlapping operations, and marketConnect must run
 * first because it creates mHelper and fills lebiStoreProducts.
 */
package com.galvivo.iapv4.lebi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Configuration
import com.galvivo.HiveActivity
import com.galvivo.IAPV4.IAPV4BalanceInfoListener
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.iapv4.BaseMarketAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.iapv4.IapWebViewDialog
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource

/**
 * As a Kotlin object there is one shared instance holding the helper, cached products and flags
 * for every caller; members that read mHelper or lebiStoreProducts before marketConnect has set
 * them throw, because both are lateinit.
 */
internal object LebiStore : BaseMarketAPI() {
    /**
     * Created anew on every marketConnect; initialize, balance, purchase, chargeUrl and the
     * blacklist request all go through it.
     */
    private lateinit var mHelper: LebiStoreHelper
    /**
     * Filled only by a successful initialize callback in marketConnect and passed as-is to
     * internalProductInfo by getProductInfo.
     */
    private lateinit var lebiStoreProducts: ArrayList<LebiStoreProduct>
    /**
     * Assigned asynchronously from the requestBlackListScheme callback; it is internal, so it is
     * readable elsewhere in the module, and reading it before that callback arrives throws because
     * it is lateinit.
     */
    internal lateinit var lebiBlackListUrl: ArrayList<String>

    /**
     * Set once a purchase passes its guards, and cleared when it finishes, is cancelled or fails
     * product lookup, as well as by onDestroy and both finish methods; purchase and restore refuse
     * to start while it is true.
     */
    internal var isPurchasing = false
    /**
     * Set by restore only when a saved Lebi transaction exists and cleared by
     * finishRestoreTransaction before it reports; while true it blocks both purchase and restore.
     */
    internal var isRestoring = false

    init {
        LoggerImpl.d("[HiveIAP] create LebiStore")
    }

    /**
     * Ends a purchase: builds a receipt only when the result succeeded and both the cached product
     * and the parsed purchase info exist, clears isPurchasing, and hands the result to
     * IapV4Impl.onPurchaseFinish. A successful result for a marketPid missing from the cache still
     * reaches the listener, but with a null receipt.
     */
    private fun finishPurchaseTransaction(
        result: ResultAPI,
        marketPid: String,
        iapPayload: String?,
        purchaseInfo: LebiStorePurchaseInfo?,
        purchaseListener: IAPV4PurchaseListener
    ) {
        LoggerImpl.d("[HiveIAP] LebiStore finish purchase transaction: $result")

        val productInfo = getProductInfo(marketPid)
        val receipt = if (result.isSuccess && productInfo != null && purchaseInfo != null) {
            LebiStoreReceipt(productInfo, iapPayload, purchaseInfo, false)
        } else {
            null
        }

        // Cleared before the listener runs, so a new purchase started from inside that callback is
        // not rejected as already in progress.
        isPurchasing = false

        IapV4Impl.onPurchaseFinish(result, receipt, purchaseListener)
    }

    /**
     * Rebuilds receipts from every saved transaction whose marketId is the Lebi market, skipping
     * any whose stored receipt fails to parse or whose marketPid is not in the cached product
     * list. Nothing is removed from storage here; only the finish methods remove entries. Example:
     * three saved Lebi transactions, one with a broken receipt, give a success result of size 2.
     */
    private fun finishRestoreTransaction(restoreListener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] LebiStore finish restore transaction")
        val restoreResult = arrayListOf<com.galvivo.IAPV4.IAPV4Receipt>()
        val infos = IapV4Impl.TransactionInfo.get()
        for (info in infos) {
            if (info.marketId == IAPV4Type.HIVE_LEBI.value) {
                // A parse exception is logged and turned into null, so one corrupt entry does not
                // abort the whole restore.
                val purchaseInfo = try {
                    LebiStorePurchaseInfo(info.receipt)
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] LebiStore invalid response data: $e")
                    null
                }
                val productInfo = getProductInfo(info.marketPid)
                if (productInfo != null && purchaseInfo != null) {
                    // A missing payload becomes an empty string here, whereas the purchase path
                    // passes the payload through as nullable.
                    val item = LebiStoreReceipt(productInfo, info.iapPayload ?: "", purchaseInfo)
                    restoreResult +=item
                } else {
                    LoggerImpl.w("[HiveIAP] LebiStore invalid response data")
                }
            }
        }

        // Reached when Lebi transactions existed but none could be rebuilt; the caller gets the
        // same not-owned result as when there were none at all.
        if (restoreResult.isEmpty()) {
            LoggerImpl.i("[HiveIAP] LebiStore restore not owned.")
            isRestoring = false
            IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] LebiStore restore not owned"), null, restoreListener)
            return
        }

        isRestoring = false
        LoggerImpl.i("[HiveIAP] LebiStore restore success: ${restoreResult.size}")
        IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] LebiStore restore success: ${restoreResult.size}"), restoreResult, restoreListener)
    }

    /**
     * Rewrites the code of a Lebi helper error to its IAPV4 counterpart in place, then replaces
     * the message with the string resource named after the new code, or with the code name itself
     * when no such resource exists. Codes outside the list, including success, return early, so
     * their code and message stay untouched. Example: IAPLebiPurchaseNetworkError becomes
     * IAPV4LebiPurchaseNetworkError, and its message becomes the resource text for that name.
     */
    private fun lebiIAPV4ErrorCodeConvert(result: ResultAPI) {
        when (result.code) {
            ResultAPI.Code.IAPLebiInitializeNetworkError -> { result.code = ResultAPI.Code.IAPV4LebiInitializeNetworkError }
            ResultAPI.Code.IAPLebiInitializeJsonException -> { result.code = ResultAPI.Code.IAPV4LebiInitializeJsonException }
            ResultAPI.Code.IAPLebiPurchaseNetworkError -> { result.code = ResultAPI.Code.IAPV4LebiPurchaseNetworkError }
            ResultAPI.Code.IAPLebiPurchaseJsonException -> { result.code = ResultAPI.Code.IAPV4LebiPurchaseJsonException }
            ResultAPI.Code.IAPLebiVerifyOrderNetworkError -> { result.code = ResultAPI.Code.IAPV4LebiVerifyOrderNetworkError }
            ResultAPI.Code.IAPLebiVerifyOrderJsonException -> { result.code = ResultAPI.Code.IAPV4LebiVerifyOrderJsonException }
            ResultAPI.Code.IAPLebiBalanceNetworkError -> { result.code = ResultAPI.Code.IAPV4LebiBalanceNetworkError }
            ResultAPI.Code.IAPLebiBalanceParamJsonException -> { result.code = ResultAPI.Code.IAPV4LebiBalanceParamJsonException }
            ResultAPI.Code.IAPLebiPostException -> { result.code = ResultAPI.Code.IAPV4LebiPostException }
            ResultAPI.Code.IAPLebiInternalRequestException -> { result.code = ResultAPI.Code.IAPV4LebiInternalRequestException }
            ResultAPI.Code.IAPLebiRestoreNetworkError -> { result.code = ResultAPI.Code.IAPV4LebiRestoreNetworkError }
            else -> return
        }

        result.message = Resource.getString(result.code.name) ?: result.code.name
    }

    /**
     * Asks the helper for the balance and delivers it to the listener through the main looper,
     * whatever thread the helper calls back on.
     */
    override fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore balance")
        val mainHandler = Handler(Looper.getMainLooper())
        mHelper.balance { result, balanceInfo ->
            lebiIAPV4ErrorCodeConvert(result)
            // A failed result or missing info reports 0, so callers must check the result to tell
            // an empty balance from a failed lookup.
            mainHandler.post { listener.onIAPV4Balance(result, if (result.isSuccess && balanceInfo != null) balanceInfo.total else 0) }
        }
    }

    /**
     * Delegates to the base class with the cached product list, which holds whatever the last
     * successful initialize returned.
     */
    override fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore shopInfo")
        internalProductInfo("LebiStore", lebiStoreProducts, listener)
    }

    /**
     * Replaces mHelper and, if the base class has market data, starts initialize and then the
     * blacklist request without waiting between them. The listener gets the initialize outcome on
     * the main thread, together with a list holding only HIVE_LEBI; the blacklist response is not
     * awaited.
     */
    override fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore marketConnect")
        val mainHandler = Handler(Looper.getMainLooper())
        mHelper = LebiStoreHelper()

        val marketInfoList = arrayListOf<IAPV4Type>(IAPV4Type.HIVE_LEBI)
        // Without market data the method fails synchronously with a network-type result on the
        // caller's thread rather than through mainHandler, leaving the new helper created but
        // uninitialized.
        if (!isMarketValueInitialized()) {
            LoggerImpl.e("[HiveIAP] LebiStore market data is nothing.")
            isInitialized = false
            listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4FailMarketConnect, "[HiveIAP] LebiStore market data is nothing."), marketInfoList)
            return
        }

        for (pid in market.marketPidList) {
            LoggerImpl.i("[HiveIAP] LebiStore pid : $pid")
        }

        // Converts the error code, stores the product list and sets isInitialized only on success
        // with a non-null item list, then posts the result; a failure sets isInitialized false but
        // keeps any product list from an earlier connect.
        val onLebiStoreInitializeListener: (ResultAPI, LebiStoreItemList?) -> Unit = { result, lebiStoreInitInfo ->
            LoggerImpl.dL("[HiveIAP] LebiStore onLebiStoreInitializeListener: $result, itemList: $lebiStoreInitInfo")
            LoggerImpl.dR("[HiveIAP] LebiStore onLebiStoreInitializeListener: $result, itemList: ")

            lebiIAPV4ErrorCodeConvert(result)
            if (result.isSuccess && lebiStoreInitInfo != null) {
                LoggerImpl.i("[HiveIAP] LebiStore initialize success")
                lebiStoreProducts = lebiStoreInitInfo.lebiStoreProductList
                isInitialized = true
            } else {
                LoggerImpl.w("[HiveIAP] LebiStore initialize failed")
                isInitialized = false
            }
            mainHandler.post { listener.onIAPV4MarketInfo(result, marketInfoList) }
        }

        mHelper.initialize(onLebiStoreInitializeListener)
        // The blacklist callback only replaces lebiBlackListUrl; it affects neither isInitialized
        // nor the connect result.
        mHelper.requestBlackListScheme { blackListUrlList ->
            lebiBlackListUrl = blackListUrlList
        }
    }

    /**
     * Resets the connection state and both busy flags before the base class cleanup, so a later
     * purchase or restore is not blocked by an operation that was cut short; cached products and
     * mHelper are kept.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] LebiStore destroy")
        isInitialized = false
        isPurchasing = false
        isRestoring = false
        super.onDestroy(activity)
    }

    @Synchronized
    override fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4PurchaseListener) {
        LoggerImpl.d("[HiveIAP] LebiStore purchase")
        val mainHandler = Handler(Looper.getMainLooper())

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: now Purchasing!")
            IapV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] LebiStore purchase error: now Purchasing!"), null, listener)
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: now Restoring!")
            IapV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressRestoring, "[HiveIAP] LebiStore purchase error: now Restoring!"), null, listener)
            return
        }

        // Both uid and uidSession must be non-blank; otherwise an error dialog is shown, the
        // listener gets INVALID_SESSION only when that dialog's callback fires, and isPurchasing
        // is never set.
        val account = HiveLifecycle.account
        if (account.uid.isNullOrBlank() || account.uidSession.isNullOrBlank()) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: Need to sync to HIVE!")

            // HiveUiActivity hosts the dialog and drives this lifecycle object, so dialog is
            // assigned only in onCreate and the later overrides rely on that.
            HiveUiActivity.launch(HiveActivity.recentActivity, object : OnActivityLifecycle() {
                lateinit var dialog: LebiStorePurchaseErrorDialog

                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)

                    dialog = LebiStorePurchaseErrorDialog(activity) {
                        IapV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.IAPV4NeedSignIn, ""), null, listener)
                        activity.finish()
                    }
                    dialog.show()
                }

                override fun onConfigurationChanged(
                    activity: Activity,
                    newConfig: android.content.res.Configuration
                ) {
                    super.onConfigurationChanged(activity, newConfig)
                    // Forwards configuration changes so the dialog can lay itself out again inside
                    // the same host activity.
                    dialog.onConfigurationChanged(activity, newConfig)
                }

                override fun onDestroy(activity: Activity) {
                    // Dismisses the dialog before base cleanup unless isCalledFinish is set, so a
                    // host destroyed without its own finish call does not leave the dialog
                    // attached to a dead activity.
                    if (!isCalledFinish) {
                        dialog.dismiss()
                    }
                    super.onDestroy(activity)
                }
            })
            return
        }

        // Set before the asynchronous balance request, so repeated purchase calls made while it is
        // pending are rejected by the first guard.
        isPurchasing = true

        getBalanceInfo(object : IAPV4BalanceInfoListener {
            override fun onIAPV4Balance(result: ResultAPI, balance: Int) {
                val productInfo = getProductInfo(marketPid)
                // A missing product yields price 0.0, but that case is rejected below before the
                // price is compared.
                val price = productInfo?.price ?: 0.0
                LoggerImpl.i("[HiveIAP] LebiStore purchase marketPid: $marketPid")

                if (marketPid.isNotBlank() && productInfo != null) {
                    LoggerImpl.iL("[HiveIAP] LebiStore purchase - productPrice : $price, balance : $balance")
                    LoggerImpl.iR("[HiveIAP] LebiStore purchase - productPrice : $price, balance : ")

                    // Balance is an Int and price a Double: price 120.0 with balance 100 opens the
                    // charge dialog, while price 100.0 with balance 100 buys directly. A failed
                    // balance lookup reports 0, so any positive price then goes to the charge
                    // dialog.
                    if (price > balance) {
                        // Not enough balance: offer the charge popup before purchasing
                        HiveUiActivity.launch(HiveActivity.recentActivity, object : OnActivityLifecycle() {
                            lateinit var dialog: LebiStoreChargeDialog

                            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                                super.onCreate(activity, savedInstanceState)

                                dialog = LebiStoreChargeDialog(activity, balance, object : LebiStoreChargeDialog.LebiChargeListener {
                                    override fun onCancel() {
                                        LoggerImpl.w("[HiveIAP] LebiStore purchase error: lebi charge popup user canceled.")
                                        IapV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPV4LebiCancel, "[HiveIAP] LebiStore purchase error: lebi charge popup user canceled."), null, listener)
                                        // Cleared after the listener is notified, unlike
                                        // finishPurchaseTransaction, which clears it first.
                                        isPurchasing = false
                                        activity.finish()
                                    }

                                    override fun onCharge() {
                                        // Opens the charge web page; its callback runs after the
                                        // page's dialog calls back and the balance has been
                                        // re-read, and the purchase request is sent from that
                                        // callback with the same marketPid and payload.
                                        showCharge(object : IAPV4BalanceInfoListener {
                                            override fun onIAPV4Balance(result: ResultAPI, balance: Int) {
                                                mHelper.purchase(marketPid, marketPid, iapPayload) { purchaseResult, pid, purchaseMarketPid, purchasePayload, info ->
                                                    lebiIAPV4ErrorCodeConvert(purchaseResult)
                                                    mainHandler.post {
                                                        if (purchaseResult.isSuccess && info != null) {
                                                            // A successful purchase with info is recorded before
                                                            // the listener runs, keyed by the Lebi market id and
                                                            // the marketPid the helper returned, with the raw
                                                            // purchase JSON as receipt; restore and the finish
                                                            // methods later rebuild receipts from this record.
                                                            val transaction = IapV4Impl.TransactionInfo.Transaction(IAPV4Type.HIVE_LEBI.value, purchaseMarketPid)
                                                            transaction.serverId = Configuration.getServerId()
                                                            transaction.iapPayload = purchasePayload
                                                            transaction.purchaseVid = info.vid.toString()
                                                            transaction.receipt = info.originalJson
                                                            IapV4Impl.TransactionInfo.add(transaction)
                                                        }
                                                        finishPurchaseTransaction(purchaseResult, purchaseMarketPid, purchasePayload, info, listener)
                                                    }
                                                }
                                            }
                                        })
                                        // The charge dialog's host finishes right after showCharge
                                        // is called; showCharge launches its own host for the web
                                        // page or the sign-in error dialog.
                                        activity.finish()
                                    }
                                })
                                dialog.show()
                            }

                            override fun onConfigurationChanged(
                                activity: Activity,
                                newConfig: android.content.res.Configuration
                            ) {
                                super.onConfigurationChanged(activity, newConfig)
                                dialog.onConfigurationChanged(activity, newConfig)
                            }

                            override fun onDestroy(activity: Activity) {
                                if (!isCalledFinish) {
                                    dialog.dismiss()
                                }
                                super.onDestroy(activity)
                            }
                        })
                    } else {
                        // Balance is enough, so purchase directly. marketPid is passed twice to
                        // the helper, and the callback's purchaseMarketPid, not the original
                        // argument, is what gets recorded and finished.
                        mHelper.purchase(marketPid, marketPid, iapPayload) { purchaseResult, pid, purchaseMarketPid, purchasePayload, info ->
                            lebiIAPV4ErrorCodeConvert(purchaseResult)
                            // Recording and finishing run on the main thread, matching the other
                            // listener deliveries in this object.
                            mainHandler.post {
                                if (purchaseResult.isSuccess && info != null) {
                                    val transaction = IapV4Impl.TransactionInfo.Transaction(IAPV4Type.HIVE_LEBI.value, purchaseMarketPid)
                                    transaction.serverId = Configuration.getServerId()
                                    transaction.iapPayload = purchasePayload
                                    transaction.purchaseVid = info.vid.toString()
                                    transaction.receipt = info.originalJson
                                    IapV4Impl.TransactionInfo.add(transaction)
                                }
                                finishPurchaseTransaction(purchaseResult, purchaseMarketPid, purchasePayload, info, listener)
                            }
                        }
                    }
                    // Both branches above finish asynchronously, so this return keeps the failure
                    // report below from also running.
                    return
                }

                // Reached for a blank marketPid or one missing from the cached product list; both
                // cases are reported as an empty-pid parameter error.
                LoggerImpl.w("[HiveIAP] LebiStore purchase error: need product info for market pid: $marketPid")
                IapV4Impl.onPurchaseFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPV4EmptyParamMarketPID, "[HiveIAP] LebiStore purchase error: need product info for market pid"), null, listener)
                isPurchasing = false
            }
        }
        )
    }

    /**
     * Unlike purchase, this is not synchronized and has no sign-in check; it only reads locally
     * saved transactions and makes no helper call.
     */
    override fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.d("[HiveIAP] LebiStore restore")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] LebiStore restore error: now Purchasing!")
            IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressPurchasing, "[HiveIAP] LebiStore restore error: now Purchasing!"), null, listener)
            return
        }

        if (isRestoring) {
            LoggerImpl.e("[HiveIAP] LebiStore restore error: now Restoring!")
            IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPV4InProgressRestoring, "[HiveIAP] LebiStore restore error: now Restoring!"), null, listener)
            return
        }

        val infos = IapV4Impl.TransactionInfo.get()
        // isRestoring becomes true if any saved transaction belongs to the Lebi market, so it also
        // serves as the test for whether there is anything to restore.
        infos.forEach {
            if (it.marketId == IAPV4Type.HIVE_LEBI.value) isRestoring = true
        }

        if (isRestoring) {
            // finishRestoreTransaction runs synchronously on the caller's thread and clears
            // isRestoring before it returns.
            finishRestoreTransaction(listener)
        } else {
            LoggerImpl.i("[HiveIAP] LebiStore restore transaction is nothing")
            IapV4Impl.onRestoreFinish(ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPV4NothingToRestore, "[HiveIAP] LebiStore restore HIVEIAP_RESTORE_NOT_OWNED"), null, listener)
        }
    }

    /**
     * Requires the same sign-in as purchase, then opens a web dialog on the helper's chargeUrl,
     * posting account and app identifiers; the dialog's callback re-reads the balance and delivers
     * it to the listener.
     */
    override fun showCharge(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore showCharge")
        val account = HiveLifecycle.account
        if (account.uid.isNullOrBlank() || account.uidSession.isNullOrBlank()) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: Need to sync to HIVE!")

            HiveUiActivity.launch(HiveActivity.recentActivity, object : OnActivityLifecycle() {
                lateinit var dialog: LebiStorePurchaseErrorDialog

                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)

                    dialog = LebiStorePurchaseErrorDialog(activity) {
                        listener.onIAPV4Balance(ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.IAPV4NeedSignIn, ""), 0)
                        activity.finish()
                    }
                    dialog.show()
                }

                override fun onConfigurationChanged(
                    activity: Activity,
                    newConfig: android.content.res.Configuration
                ) {
                    super.onConfigurationChanged(activity, newConfig)
                    dialog.onConfigurationChanged(activity, newConfig)
                }

                override fun onDestroy(activity: Activity) {
                    if (!isCalledFinish) {
                        dialog.dismiss()
                    }
                    super.onDestroy(activity)
                }
            })
            return
        }

        // Missing account values become empty strings, so every key is always present; isWcht is Y
        // only when both LebiOnWXPay values are non-blank and LebiOnWXPay.isWechatAppInstalled
        // returns true.
        val param = hashMapOf<String, String>(
            "uid" to (account.uid ?: ""),
            "sessionKey_hive" to (account.uidSession ?: ""),
            "vid" to (account.vid ?: ""),
            "vid_type" to (account.vidType ?: ""),
            "sessionKey_lc" to (account.accessToken ?: ""),
            "appid" to Configuration.getAppId(),
            "did" to (account.did ?: ""),
            "wid" to LebiOnWXPay.getWechatAppId(),
            "isWcht" to if (LebiOnWXPay.getWechatAppId().isNotBlank() && LebiOnWXPay.getWechatPaymentKey().isNotBlank() && LebiOnWXPay.isWechatAppInstalled(HiveActivity.recentActivity)) {
                "Y"
            } else {
                "N"
            },
            "accType" to "i",
            "sessionkey" to (account.uidSession ?: ""),
            "enable_cookie" to "no"
        )

        // Build the "key=value&key=value" post body for the charge page
        val bodyBuilder = StringBuilder()
        // Separators go between entries only: entries a=1, b=2 and c=3 give a=1&b=2&c=3 with no
        // trailing ampersand. Values are appended as stored, and key order follows HashMap
        // iteration rather than the order written above.
        val iterator = param.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            bodyBuilder.append(entry.key)
            bodyBuilder.append('=')
            bodyBuilder.append(entry.value)
            if (iterator.hasNext()) {
                bodyBuilder.append('&')
            }
        }
        val postData = bodyBuilder.toString()
            // The hive_ui_clear_background extra goes only to this launch; the sign-in error
            // dialogs launch without an intent.
            val intent = Intent()
            intent.putExtra("hive_ui_clear_background", true)

            HiveUiActivity.launch(HiveActivity.recentActivity, intent, object : OnActivityLifecycle() {
                lateinit var dialog: IapWebViewDialog

                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)

                    dialog = IapWebViewDialog(
                        activity,
                        IapWebViewDialog.ACTION_TYPE.ACTION_LEBISTORE,
                        mHelper.chargeUrl,
                        postData
                    ) {
                        // The dialog's callback fetches the new balance for the listener, which
                        // arrives later on the main thread, and finishes the host activity right
                        // away.
                        getBalanceInfo(listener)
                        activity.finish()
                    }
                    dialog.show()
                }

                override fun onDestroy(activity: Activity) {
                    if (!isCalledFinish) {
                        dialog.dismiss()
                    }
                    super.onDestroy(activity)
                }
            })
    }

    /**
     * Always fails with NOT_SUPPORTED and a null market list, synchronously on the caller's
     * thread.
     */
    override fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore showPayment")
        val errorMessage = "[HiveIAP] LebiStore showPayment not supported mIWXAPI"
        LoggerImpl.w(errorMessage)
        listener.onIAPV4MarketInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPV4MarketNotSupportedAPI, errorMessage), null)
    }

    /**
     * Looks up the saved Lebi transaction for marketPid, rebuilds its receipt, and removes it from
     * storage; a missing transaction or a failed rebuild gives IAPV4LebiFinishFail with a null
     * receipt. Both busy flags are cleared in every case before IapV4Impl is notified.
     */
    override fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.d("[HiveIAP] LebiStore transactionFinish : $marketPid")
        val info = IapV4Impl.TransactionInfo.get(IAPV4Type.HIVE_LEBI.value, marketPid)
        val result : ResultAPI
        var transactionReceipt: LebiStoreReceipt? = null
        if (info != null) {
            val purchaseInfo = try {
                LebiStorePurchaseInfo(info.receipt)
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] LebiStore invalid transaction data: $e")
                null
            }
            val productInfo = getProductInfo(info.marketPid)
            if (productInfo != null && purchaseInfo != null) {
                LoggerImpl.dL("[HiveIAP] LebiStore transaction consume : $info")
                LoggerImpl.dR("[HiveIAP] LebiStore transaction consume : ${info.marketPid}")
                result = ResultAPI()
                transactionReceipt = LebiStoreReceipt(productInfo, info.iapPayload ?: "", purchaseInfo)
            } else {
                LoggerImpl.w("[HiveIAP] LebiStore invalid transaction data")
                result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4LebiFinishFail, "[HiveIAP] LebiStore invalid response data")
            }
            // Removed even when parsing or product lookup failed, so a record that cannot be
            // rebuilt is not offered again by restore.
            IapV4Impl.TransactionInfo.remove(info)
        } else {
            LoggerImpl.w("[HiveIAP] LebiStore transactionFinish consume - not owned purchase item : $marketPid")
            result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4LebiFinishFail, "[HiveIAP] LebiStore transactionFinish - not owned purchase item : $marketPid")
        }

        isPurchasing = false
        isRestoring = false

        IapV4Impl.onTransactionFinish(result, marketPid, transactionReceipt, listener)
    }

    override fun transactionMultiFinish(
        marketPidList: ArrayList<String>,
        listener: IAPV4TransactionMultiFinishListener
    ) {
        LoggerImpl.d("[HiveIAP] LebiStore transactionMultiFinish")
        // Both lists grow by one entry per input pid, so index i of each matches marketPidList[i];
        // a failed pid contributes a failure result and a null receipt.
        val resultList = arrayListOf<ResultAPI>()
        val transactionReceiptList = arrayListOf<IAPV4Receipt?>()

        marketPidList.forEach {
            LoggerImpl.d("[HiveIAP] LebiStore transactionMultiFinish : $it")
            val info = IapV4Impl.TransactionInfo.get(IAPV4Type.HIVE_LEBI.value, it)
            var transactionReceipt: LebiStoreReceipt? = null
            // Applies the same per-pid rules as transactionFinish: a found record is removed
            // whether or not its receipt could be rebuilt.
            val result = if (info != null) {
                val purchaseInfo = try {
                    LebiStorePurchaseInfo(info.receipt)
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] LebiStore invalid transaction data: $e")
                    null
                }
                val productInfo = getProductInfo(info.marketPid)
                val itemResult = if (productInfo != null && purchaseInfo != null) {
                    LoggerImpl.dL("[HiveIAP] LebiStore transaction consume : $info")
                    LoggerImpl.dR("[HiveIAP] LebiStore transaction consume : ")
                    transactionReceipt = LebiStoreReceipt(productInfo, info.iapPayload ?: "", purchaseInfo)
                    ResultAPI()
                } else {
                    LoggerImpl.w("[HiveIAP] LebiStore invalid transaction data")
                    ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4LebiFinishFail, "[HiveIAP] LebiStore invalid response data")
                }
                IapV4Impl.TransactionInfo.remove(info)
                itemResult
            } else {
                LoggerImpl.w("[HiveIAP] LebiStore transactionFinish consume - not owned purchase item : $it")
                ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4LebiFinishFail, "[HiveIAP] LebiStore transactionFinish - not owned purchase item : $it")
            }

            resultList+=result
            transactionReceiptList+=transactionReceipt
        }

        // Cleared once for the whole batch, after every pid has been handled, even when all of
        // them failed.
        isPurchasing = false
        isRestoring = false

        IapV4Impl.onTransactionMultiFinish(resultList, marketPidList, transactionReceiptList, listener)
    }
}
