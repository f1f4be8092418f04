/*
 * Connects the HIVE_LEBI market to the shared IAPV2 purchase flow. initialize loads the store's
 * product list through a LebiStoreHelper. purchase checks the account and the balance, may send
 * the user through a charge dialog and a web charge page, buys through the helper, then reports
 * the receipt to the server through IAPV2Network. A purchase the store completed is saved in
 * IAPV2Impl.TransactionInfo before the server call and removed only when the server says it is
 * consumed, so restore can resend any that remain. One isPurchasing flag is shared by purchase and
 * restore and turns away a second flow while one is open.
 */
package com.galvivo.iapv2.lebi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.protocol.iapv2.Purchase
import com.galvivo.HiveActivity
import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.iapv2.IAPV2BaseMarketAPI
import com.galvivo.iapv2.IAPV2Impl
import com.galvivo.iapv2.IAPV2Network
import com.galvivo.iapv4.IapWebViewDialog
import com.galvivo.iapv4.MarketProduct
import com.galvivo.iapv4.lebi.LebiOnWXPay
import com.galvivo.iapv4.lebi.LebiStoreBalance
import com.galvivo.iapv4.lebi.LebiStoreChargeDialog
import com.galvivo.iapv4.lebi.LebiStoreHelper
import com.galvivo.iapv4.lebi.LebiStoreItemList
import com.galvivo.iapv4.lebi.LebiStoreProduct
import com.galvivo.iapv4.lebi.LebiStorePurchaseErrorDialog
import com.galvivo.iapv4.lebi.LebiStorePurchaseInfo
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

import org.json.JSONObject

/**
 * As a singleton object, its lateinit fields and its isPurchasing flag are shared by every caller
 * and last for the life of the process.
 */
internal object LebiStore : IAPV2BaseMarketAPI() {

    init {
        LoggerImpl.d("[HiveIAP] create LebiStore")
    }

    /**
     * Created anew on every initialize call, before the market-data check. Any method that reads
     * it before the first initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var mHelper: LebiStoreHelper
    /**
     * Assigned only when the helper's initialize reports success with a non-null item list. Until
     * then getShopInfo, finishPurchaseTransaction and finishRestoreTransaction throw on reading
     * it. A later failed initialize keeps the list from an earlier success.
     */
    private lateinit var lebiStoreProducts: ArrayList<LebiStoreProduct>
    /**
     * Set to true when a purchase passes the login check, or when restore finds a stored
     * transaction of this market. Cleared when those flows report their result, and in onDestroy.
     */
    private var isPurchasing: Boolean = false

    /**
     * The listener always gets a market list holding only HIVE_LEBI. It is called at once when
     * market data is missing, or later on the main thread after the helper's asynchronous
     * initialize answers.
     */
    override fun initialize(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore marketConnect")

        // Created here on the main looper, so the helper callback can post the listener call back
        // to the main thread whatever thread it arrives on.
        val handler = Handler(Looper.getMainLooper())

        mHelper = LebiStoreHelper()
        val marketList = arrayListOf<IAP.IAPType>(IAP.IAPType.HIVE_LEBI)

        // Without market data the helper is never asked to initialize, so lebiStoreProducts stays
        // as it was. The listener then receives IAPFailMarketInitialize synchronously, before
        // initialize returns.
        if (!isMarketValueInitialized()) {
            LoggerImpl.e("[HiveIAP] LebiStore market data is nothing.")
            setInitialized(false)
            listener.onIAPMarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPFailMarketInitialize, "[HiveIAP] LebiStore market data is nothing."), marketList)
            return
        }

        for (pid in market.marketPidList) {
            LoggerImpl.i("[HiveIAP] LebiStore pid : $pid")
        }

        mHelper.initialize { result: ResultAPI, itemList: LebiStoreItemList? ->
            LoggerImpl.i("[HiveIAP] LebiStore onLebiStoreInitializeListener: $result, itemList: $itemList")

            // Success needs both a success result and a non-null item list. A success result with
            // a null list still leaves the store uninitialized, yet the listener is handed that
            // same success result unchanged.
            if (result.isSuccess && itemList != null) {
                LoggerImpl.i("[HiveIAP] LebiStore initialize success")

                lebiStoreProducts = itemList.lebiStoreProductList
                setInitialized(true)
            } else {
                LoggerImpl.w("[HiveIAP] LebiStore initialize failed")
                setInitialized(false)
            }

            handler.post {
                listener.onIAPMarketInfo(result, marketList)
            }
        }
    }

    /**
     * Market selection is not offered here, so the listener always receives NOT_SUPPORTED with a
     * null market list.
     */
    override fun showMarketSelection(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore showMarketSelection")
        LoggerImpl.w("[HiveIAP] LebiStore showMarketSelection not supported api")
        listener.onIAPMarketInfo(ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.IAPMarketNotSupportedAPI, "[HiveIAP] LebiStore showMarketSelection not supported api"), null)
    }

    override fun getShopInfo(locationCode: String, listener: IAP.IAPShopInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore shopInfo")

        // Hands the products loaded by initialize to the base class's internalShopInfo, which
        // builds the answer for the listener.
        internalShopInfo("LebiStore", lebiStoreProducts, locationCode, listener)
    }

    @Synchronized
    override fun purchase(pid: String, listener: IAPV2Impl.InternalPurchaseListener) {
        LoggerImpl.d("[HiveIAP] LebiStore purchase")
        val handler = Handler(Looper.getMainLooper())

        // A second purchase while one is open, or while restore holds the flag, ends at once with
        // IN_PROGRESS. The running flow is left untouched.
        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: now Purchasing!")
            IAPV2Impl.onPurchaseFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPInProgressPurchasing, "[HiveIAP] LebiStore purchase error: now Purchasing!"),
                null,
                listener
            )
            return
        }

        val account = HiveLifecycle.getAccount()
        val uid = account.uid

        // A null or blank uid stops the purchase before any store call. An error dialog is shown
        // in a HiveUiActivity, and its callback reports IAPNeedLogin and finishes that activity.
        // isPurchasing is never set on this path.
        if (uid == null || uid.isBlank()) {
            LoggerImpl.e("[HiveIAP] LebiStore purchase error: Need to sync to HIVE!")
            val uiActivity = object : OnActivityLifecycle() {

                lateinit var dialog: LebiStorePurchaseErrorDialog

                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)

                    dialog = LebiStorePurchaseErrorDialog(activity) {
                        IAPV2Impl.onPurchaseFinish(
                            ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.IAPNeedLogin, ""),
                            null,
                            listener
                        )
                        activity.finish()
                    }

                    dialog.show()
                }

                // Dismisses the dialog only when the activity is destroyed without finish having
                // been called and not because of a recreation. The dialog's own callback already
                // calls finish.
                override fun onDestroy(activity: Activity) {
                    if (!isCalledFinish() && !isRecreated()) {
                        dialog.dismiss()
                    }
                    super.onDestroy(activity)
                }
            }

            HiveUiActivity.launch(HiveActivity.recentActivity, uiActivity)
            return
        }

        // Set before the asynchronous balance request, so a purchase or restore that arrives
        // meanwhile is turned away.
        isPurchasing = true

        // The balance result code is not checked. On failure getBalanceInfo passes 0, so any
        // product with a positive price goes to the charge dialog.
        getBalanceInfo(object : IAP.IAPBalanceInfoListener {
            override fun onIAPBalance(resultApi: ResultAPI, balance: Int) {
                val productInfo = getProductInfo(pid)
                val marketPid = productInfo?.marketPid
                // A missing product gives a price of 0.0. That case still ends at the product
                // check below, before the price is compared.
                val productPrice = productInfo?.price ?: 0.0
                LoggerImpl.i("[HiveIAP] LebiStore purchase marketPid: $marketPid")

                // A missing product, or one with a null or blank market pid, ends with
                // IAPNeedShopInitialize and clears isPurchasing, because nothing was sent to the
                // store.
                if (marketPid.isNullOrBlank() || productInfo == null) {
                    LoggerImpl.w("[HiveIAP] LebiStore purchase error: need product info for market pid: $marketPid")
                    IAPV2Impl.onPurchaseFinish(
                        ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPNeedShopInitialize, "[HiveIAP] LebiStore purchase error: need product info for market pid"),
                        null,
                        listener
                    )
                    isPurchasing = false
                    return
                }

                LoggerImpl.i("[HiveIAP] LebiStore purchase - productPrice : $productPrice, balance : $balance")
                // Compares the Double price with the Int balance. For example, a price of 6.0 with
                // a balance of 5 opens the charge dialog, while a balance of 6 buys directly.
                if (productPrice > balance) {
                    val uiActivity = object : OnActivityLifecycle() {
                        lateinit var dialog: LebiStoreChargeDialog

                        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                            super.onCreate(activity, savedInstanceState)

                            // The dialog gets the balance already fetched, so the amount it shows
                            // is the one that failed the price check.
                            dialog = LebiStoreChargeDialog(activity, balance, object : LebiStoreChargeDialog.LebiChargeListener {
                                override fun onCancel() {
                                    LoggerImpl.w("[HiveIAP] LebiStore purchase error: lebi charge popup user canceled.")

                                    IAPV2Impl.onPurchaseFinish(
                                        ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.IAPCancelPayment, "[HiveIAP] LebiStore purchase error: lebi charge popup user canceled."),
                                        null,
                                        listener
                                    )

                                    isPurchasing = false
                                    activity.finish()
                                }

                                // After charging, the refreshed balance that showCharge passes
                                // back is not compared with the price again. The purchase is
                                // simply attempted.
                                override fun onCharge() {
                                    showCharge(object : IAP.IAPBalanceInfoListener {
                                        override fun onIAPBalance(resultApi: ResultAPI, balance: Int) {
                                            mHelper.purchase(pid, marketPid, listener.additionalInfo) { result: ResultAPI, pid: String, marketPid: String, additionalInfo: String?, purchaseInfo: LebiStorePurchaseInfo? ->
                                                handler.post {
                                                    if (result.isSuccess && purchaseInfo != null) {
                                                        // The transaction is recorded before the server is
                                                        // told. A purchase the store completed therefore
                                                        // survives a failed server call, and restore later
                                                        // resends every HIVE_LEBI entry still stored.
                                                        val transaction = IAPV2Impl.TransactionInfo.Transaction()
                                                        transaction.marketId = IAP.IAPType.HIVE_LEBI.value
                                                        transaction.marketPid = marketPid
                                                        transaction.gamePid = pid
                                                        transaction.serverId = ConfigurationImpl.serverId
                                                        transaction.additionalInfo = additionalInfo
                                                        transaction.receipt = purchaseInfo.originalJson

                                                        IAPV2Impl.TransactionInfo.add(transaction)
                                                    }
                                                    finishPurchaseTransaction(result, pid, marketPid, purchaseInfo, listener)
                                                }
                                            }
                                        }
                                    })
                                    // Runs right after showCharge launches its web charge UI. This
                                    // dialog's activity closes while charging goes on in the new
                                    // one.
                                    activity.finish()
                                }
                            })
                            dialog.show()
                        }

                        override fun onDestroy(activity: Activity) {
                            // Unlike the login error dialog, there is no recreation check here.
                            // The dialog is dismissed whenever finish was not called.
                            if (!isCalledFinish()) {
                                dialog.dismiss()
                            }
                            super.onDestroy(activity)
                        }
                    }
                    HiveUiActivity.launch(HiveActivity.recentActivity, uiActivity)
                } else {
                    // Same steps as the charge path once the balance covers the price. Record the
                    // transaction on store success, then finish on the main thread.
                    mHelper.purchase(pid, marketPid, listener.additionalInfo) { result: ResultAPI, pid: String, marketPid: String, additionalInfo: String?, purchaseInfo: LebiStorePurchaseInfo? ->
                        handler.post {
                            if (result.isSuccess && purchaseInfo != null) {
                                val transaction = IAPV2Impl.TransactionInfo.Transaction()
                                transaction.marketId = IAP.IAPType.HIVE_LEBI.value
                                transaction.marketPid = marketPid
                                transaction.gamePid = pid
                                transaction.serverId = ConfigurationImpl.serverId
                                transaction.additionalInfo = additionalInfo
                                transaction.receipt = purchaseInfo.originalJson

                                IAPV2Impl.TransactionInfo.add(transaction)
                            }
                            finishPurchaseTransaction(result, pid, marketPid, purchaseInfo, listener)
                        }
                    }
                }
            }
        })
    }

    /**
     * On store success it sends the receipt to the server and reports from the server callback. On
     * store failure it sends a failure log, with status 0 and the store's message, and reports the
     * store's own result at once without waiting for the server.
     */
    private fun finishPurchaseTransaction(
        result: ResultAPI,
        pid: String,
        marketPid: String,
        purchaseInfo: LebiStorePurchaseInfo?,
        purchaseListener: IAPV2Impl.InternalPurchaseListener
    ) {
        LoggerImpl.d("[HiveIAP] LebiStore finish purchase transaction: $result")
        var finishPurchaseTransactionResult: ResultAPI? = null

        if (result.isSuccess && purchaseInfo != null) {
            val requestBody = JSONObject()
            try {
                val mReceipt = JSONObject()
                mReceipt.put(HiveKeys.KEY_uid, purchaseInfo.uid)
                mReceipt.put(HiveKeys.KEY_vid, purchaseInfo.vid)
                val account = HiveLifecycle.getAccount()
                // vid_type is added only when the purchase's vid, as text, equals the current
                // account's vid.
                if (purchaseInfo.vid.toString() == account.vid) {
                    mReceipt.put(HiveKeys.KEY_vid_type, account.vidType)
                }
                mReceipt.put(HiveKeys.KEY_tradeno, purchaseInfo.tradeNo)
                mReceipt.put(HiveKeys.KEY_billitemid, purchaseInfo.billItemId)
                requestBody.put(HiveKeys.KEY_receipt, mReceipt)
                requestBody.put(HiveKeys.KEY_pid, pid)
                // The market pid sent is the receipt's billItemId, not the marketPid parameter.
                // The parameter is used only for the transaction removal and the product lookup
                // below.
                requestBody.put(HiveKeys.KEY_market_pid, purchaseInfo.billItemId)
                // Sends status 1 here and status 0 on the failure path. Request type 1 is sent
                // from purchase, while restore sends 2 with the same receipt layout.
                requestBody.put(HiveKeys.KEY_market_purchase_status, 1)
                requestBody.put(HiveKeys.KEY_request_type, 1)
                requestBody.put(HiveKeys.KEY_additionalinfo, purchaseListener.additionalInfo)

                IAPV2Network.purchase(requestBody) { purchaseResult: ResultAPI, purchase: Purchase, productInfo: IAP.IAPProduct?, additionalInfo: String?, isConsumed: Boolean ->
                    LoggerImpl.i("[HiveIAP] LebiStore onRequestNetworkTaskListener REQUEST_PURCHASE: $purchaseResult")

                    // Only a consumed response removes the stored transaction. Otherwise it stays
                    // for restore to resend.
                    if (isConsumed) {
                        IAPV2Impl.TransactionInfo.remove(IAP.IAPType.HIVE_LEBI.value, marketPid, pid)
                    }

                    var resultMarketProduct: MarketProduct? = null
                    // The reported product is the loaded store product whose marketPid matches.
                    // That shared list entry gets its receipt overwritten in place with the JSON
                    // that was sent. With no match, or on server failure, null is reported.
                    if (purchaseResult.isSuccess) {
                        for (info in lebiStoreProducts) {
                            if (marketPid == info.marketPid) {
                                resultMarketProduct = info
                                resultMarketProduct.receipt = mReceipt.toString()
                                break
                            }
                        }
                    }

                    isPurchasing = false
                    IAPV2Impl.onPurchaseFinish(purchaseResult, resultMarketProduct, productInfo, additionalInfo, purchaseListener)
                }
            } catch (exp: Exception) {
                LoggerImpl.e("[HiveIAP] LebiStore HIVEIAP_PURCHASE_TRANSACTION_ERROR: $exp")
                finishPurchaseTransactionResult = ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPNeedRestore, "[HiveIAP] LebiStore purchase Error : $exp")
            }
        } else {
            try {
                // Create Json Data
                val requestBody = JSONObject()
                requestBody.put(HiveKeys.KEY_receipt, JSONObject.NULL)
                requestBody.put(HiveKeys.KEY_pid, pid)
                requestBody.put(HiveKeys.KEY_market_pid, marketPid)
                requestBody.put(HiveKeys.KEY_market_purchase_status, 0)
                requestBody.put(HiveKeys.KEY_market_fail_msg, result.message)
                requestBody.put(HiveKeys.KEY_request_type, 1)
                requestBody.put(HiveKeys.KEY_additionalinfo, purchaseListener.additionalInfo)

                // The failure log's response is only logged. It never reaches the listener.
                IAPV2Network.purchase(requestBody) { purchaseResult: ResultAPI, purchase: Purchase, productInfo: IAP.IAPProduct?, additionalInfo: String?, isConsumed: Boolean ->
                    LoggerImpl.i("[HiveIAP] LebiStore onRequestNetworkTaskListener REQUEST_PURCHASE(Fail log): $purchaseResult")
                }
            } catch (exp: Exception) {
                LoggerImpl.w("[HiveIAP] LebiStore REQUEST_PURCHASE(Fail log) error: $exp")
            }
            finishPurchaseTransactionResult = result
        }

        // Non-null only when no server callback will report: the store-failure path, or an
        // exception on the success path.
        if (finishPurchaseTransactionResult != null) {
            isPurchasing = false
            IAPV2Impl.onPurchaseFinish(result, null, purchaseListener)
        }
    }

    /**
     * Turned away while a purchase is open. Otherwise isPurchasing itself records whether any
     * stored transaction belongs to this market.
     */
    override fun restore(listener: IAPV2Impl.InternalRestoreListener) {
        LoggerImpl.d("[HiveIAP] LebiStore restore")

        if (isPurchasing) {
            LoggerImpl.e("[HiveIAP] LebiStore restore error: now Purchasing!")
            IAPV2Impl.onRestoreFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPInProgressPurchasing, "[HiveIAP] LebiStore restore error: now Purchasing!"),
                null,
                listener
            )
            return
        }

        // Set isPurchasing
        IAPV2Impl.TransactionInfo.get().forEach {
            // For example, two stored Lebi transactions and one from another market set the flag
            // and send both Lebi ones on. With none, IAPNothingToRestore is reported
            // synchronously.
            if (it.marketId == IAP.IAPType.HIVE_LEBI.value) {
                isPurchasing = true
            }
        }

        if (isPurchasing) {
            finishRestoreTransaction(listener)
        } else {
            LoggerImpl.i("[HiveIAP] LebiStore restore transaction is nothing")
            IAPV2Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.RESTORE_NOT_OWNED,
                    ResultAPI.Code.IAPNothingToRestore,
                    "[HiveIAP] LebiStore restore HIVEIAP_RESTORE_NOT_OWNED"
                ),
                null,
                listener
            )
        }
    }

    /**
     * Works on a new thread, calling purchaseSync for each stored HIVE_LEBI transaction in turn
     * and merging their results after the loop. onRestoreFinish is called from that worker thread.
     */
    private fun finishRestoreTransaction(restoreListener: IAPV2Impl.InternalRestoreListener) {
        LoggerImpl.d("[HiveIAP] LebiStore finish restore transaction")

        Thread {
            var finishRestoreTransactionResult: ResultAPI? = null
            val resultMarketProductList = arrayListOf<Triple<IAP.IAPProduct, String, IAPV2Impl.TransactionInfo.Transaction>>()

            for (transactionInfo in IAPV2Impl.TransactionInfo.get()) {
                if (transactionInfo.marketId != IAP.IAPType.HIVE_LEBI.value) {
                    continue
                }

                var mPurchaseInfo: LebiStorePurchaseInfo? = null
                try {
                    // A receipt that LebiStorePurchaseInfo cannot parse sets
                    // IAPLebiRestoreNetworkError. The null check below then skips that
                    // transaction, which stays in storage.
                    mPurchaseInfo = LebiStorePurchaseInfo(transactionInfo.receipt)
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] LebiStore invalid response data: $e")
                    finishRestoreTransactionResult =
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPLebiRestoreNetworkError, "[HiveIAP] LebiStore create LebiStorePurchaseInfo, invalid response data: $e")
                }

                if (mPurchaseInfo == null) {
                    LoggerImpl.w("[HiveIAP] LebiStore invalid response data")
                    finishRestoreTransactionResult =
                        ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPLebiRestoreNetworkError, "[HiveIAP] LebiStore create LebiStorePurchaseInfo, invalid response data")
                    continue
                }

                val requestBody = JSONObject()
                try {
                    val mReceipt = JSONObject()
                    mReceipt.put(HiveKeys.KEY_uid, mPurchaseInfo.uid)
                    mReceipt.put(HiveKeys.KEY_vid, mPurchaseInfo.vid)
                    val account = HiveLifecycle.getAccount()
                    if (mPurchaseInfo.vid.toString() == account.vid) {
                        mReceipt.put(HiveKeys.KEY_vid_type, account.vidType)
                    }
                    mReceipt.put(HiveKeys.KEY_tradeno, mPurchaseInfo.tradeNo)
                    mReceipt.put(HiveKeys.KEY_billitemid, mPurchaseInfo.billItemId)
                    requestBody.put(HiveKeys.KEY_receipt, mReceipt)
                    requestBody.put(HiveKeys.KEY_pid, transactionInfo.gamePid)
                    requestBody.put(HiveKeys.KEY_market_pid, mPurchaseInfo.billItemId)
                    requestBody.put(HiveKeys.KEY_market_purchase_status, 1)
                    requestBody.put(HiveKeys.KEY_request_type, 2)
                    // Unlike purchase, the server id and additional info come from the stored
                    // transaction, so restore resends the values saved at purchase time.
                    requestBody.put(HiveKeys.KEY_server_id, transactionInfo.serverId)
                    requestBody.put(HiveKeys.KEY_additionalinfo, transactionInfo.additionalInfo)

                    IAPV2Network.purchaseSync(requestBody) { purchaseResult: ResultAPI, purchase: Purchase, productInfo: IAP.IAPProduct?, additionalInfo: String?, isConsumed: Boolean ->
                        LoggerImpl.i("[HiveIAP] LebiStore restore REQUEST_PURCHASE was: $purchaseResult")

                        // A transaction counts as restored only when it is consumed, has a product
                        // and has non-blank additionalInfo. It is then removed from storage, and
                        // its signature field keeps the receipt JSON for the returned product.
                        if (isConsumed && productInfo != null && !additionalInfo.isNullOrBlank()) {
                            IAPV2Impl.TransactionInfo.remove(transactionInfo)
                            transactionInfo.signature = mReceipt.toString()
                            resultMarketProductList.add(Triple(productInfo, additionalInfo, transactionInfo))
                        }

                        // Keeps whichever of the earlier and new results has the errorCode that
                        // compares greater. A later reply with an equal or smaller errorCode does
                        // not replace an earlier one.
                        val previousResult = finishRestoreTransactionResult
                        if (previousResult == null) {
                            finishRestoreTransactionResult = purchaseResult
                        } else if (previousResult.errorCode < purchaseResult.errorCode) {
                            finishRestoreTransactionResult = purchaseResult
                        }

                        LoggerImpl.i("[HiveIAP] LebiStore restore finishRestoreTransactionResult : $finishRestoreTransactionResult")
                    }
                } catch (exp: Exception) {
                    exp.printStackTrace()
                    val exception = "[HiveIAP] LebiStore restore HIVEIAP_PURCHASE_TRANSACTION_ERROR: $exp"
                    LoggerImpl.e(exception)
                    // Any exception while building or sending one request overwrites the merged
                    // result with IAPFailRestore, and the loop moves on to the next transaction.
                    finishRestoreTransactionResult = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailRestore, exception)
                }
            }

            // Any restored transaction makes the overall result SUCCESS. The merged error from the
            // other transactions is then not reported.
            if (resultMarketProductList.isNotEmpty()) {
                val resultList = arrayListOf<MarketProduct>()
                val productList = arrayListOf<IAP.IAPProduct>()
                val transactionIDList = arrayListOf<String>()
                val additionalInfoList = arrayListOf<String>()
                for (resultMarketProduct in resultMarketProductList) {
                    for (marketProduct in lebiStoreProducts) {
                        // A transaction whose marketPid matches no loaded product is left out of
                        // all four lists, so the lists stay aligned index by index.
                        if (resultMarketProduct.third.marketPid == marketProduct.marketPid) {
                            marketProduct.receipt = resultMarketProduct.third.signature

                            resultList.add(marketProduct)
                            productList.add(resultMarketProduct.first)
                            // The second element of each triple, the server's additionalInfo,
                            // fills transactionIDList. additionalInfoList takes the stored
                            // transaction's own additionalInfo, or an empty string when it is
                            // null.
                            transactionIDList.add(resultMarketProduct.second)
                            additionalInfoList.add(resultMarketProduct.third.additionalInfo ?: "")
                            break
                        }
                    }
                }

                isPurchasing = false
                // The log counts every consumed transaction. The result message counts only those
                // matched to a loaded product.
                LoggerImpl.i("[HiveIAP] LebiStore restore success: ${resultMarketProductList.size}")

                IAPV2Impl.onRestoreFinish(
                    ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] LebiStore restore success: ${resultList.size}"),
                    resultList,
                    productList,
                    transactionIDList,
                    additionalInfoList,
                    restoreListener
                )
            } else {
                // With nothing restored, the merged error is reported. If no transaction produced
                // any result at all, IAPNothingToRestore is reported instead.
                var restoreResult = finishRestoreTransactionResult
                if (restoreResult == null) {
                    LoggerImpl.i("[HiveIAP] LebiStore restore transaction is nothing.")
                    restoreResult = ResultAPI(ResultAPI.RESTORE_NOT_OWNED, ResultAPI.Code.IAPNothingToRestore, "[HiveIAP] LebiStore restore HIVEIAP_RESTORE_NOT_OWNED")
                } else {
                    LoggerImpl.w("[HiveIAP] LebiStore restore error: $restoreResult")
                }

                isPurchasing = false
                IAPV2Impl.onRestoreFinish(
                    restoreResult,
                    null,
                    restoreListener
                )
            }
        }.start()
    }

    /**
     * Marks the store uninitialized and clears isPurchasing, so a flow still in flight no longer
     * blocks new calls. lebiStoreProducts and mHelper keep their values.
     */
    override fun onDestroy(activity: Activity) {
        LoggerImpl.d("[HiveIAP] LebiStore destroy")
        setInitialized(false)
        isPurchasing = false
        super.onDestroy(activity)
    }

    /**
     * Always answers on the main thread. A failed request or missing info gives a balance of 0
     * next to the failing result, so callers must check the result, not the number.
     */
    override fun getBalanceInfo(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore balance")
        val handler = Handler(Looper.getMainLooper())

        mHelper.balance { result: ResultAPI, info: LebiStoreBalance? ->
            handler.post {
                listener.onIAPBalance(result, if (result.isSuccess && info != null) info.total else 0)
            }
        }
    }

    /**
     * Builds a key=value string of account, session and app values and posts it to the helper's
     * charge URL in a web dialog. The dialog opens in a HiveUiActivity on top of the most recent
     * activity. When the dialog's callback fires, the balance is fetched again and handed to the
     * listener.
     */
    override fun showCharge(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.d("[HiveIAP] LebiStore showCharge")

        val account = HiveLifecycle.getAccount()

        val chargeInfoMap = HashMap<String, String?>()
        // Null account fields become empty strings, so every key still appears in the posted
        // string.
        chargeInfoMap["uid"] = account.uid ?: ""
        chargeInfoMap["sessionKey_hive"] = account.uidSession ?: ""
        chargeInfoMap["vid"] = account.vid ?: ""
        chargeInfoMap["vid_type"] = account.vidType ?: ""
        chargeInfoMap["sessionKey_lc"] = account.accessToken ?: ""
        chargeInfoMap["appid"] = ConfigurationImpl.appId
        chargeInfoMap["did"] = Property.INSTANCE.getValue("auth.did") ?: ""

        val lebiPaymentManager = LebiOnWXPay
        val wechatApiAppId = lebiPaymentManager.wechatAppId
        chargeInfoMap["wid"] = wechatApiAppId
        // isWcht is Y only when the app id and payment key are both non-blank and
        // isWechatAppInstalled returns true for the most recent activity. Any one of these failing
        // gives N.
        if (wechatApiAppId.isBlank() ||
            lebiPaymentManager.wechatPaymentKey.isBlank() ||
            lebiPaymentManager.isWechatAppInstalled(HiveActivity.recentActivity).not()
        ) {
            chargeInfoMap["isWcht"] = "N"
        } else {
            chargeInfoMap["isWcht"] = "Y"
        }
        chargeInfoMap["accType"] = "i"

        // The session key is read from a different property for each vidType. v1 and v4 each have
        // one, and a blank or any other type sends an empty value.
        val sessionKey = if (account.vidType.isNullOrBlank()) {
            ""
        } else {
            when {
                account.vidType == "v1" -> Property.INSTANCE.getValue("auth.account_session_key", "")
                account.vidType == "v4" -> Property.INSTANCE.getValue("authv4.hive_session", "")
                else -> ""
            }
        }
        chargeInfoMap["sessionkey"] = sessionKey
        chargeInfoMap["enable_cookie"] = "no"

        // Joins entries as key=value with & between them and none at the end. For example, uid 123
        // and appid a give uid=123&appid=a or the reverse, since HashMap order is unspecified. A
        // null value would be appended as the text null.
        val params = StringBuilder()
        val entrySet = chargeInfoMap.entries
        val it = entrySet.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            params.append(entry.key)
            params.append('=')
            params.append(entry.value)
            if (it.hasNext()) {
                params.append('&')
            }
        }
        val postData = params.toString()

        val intent = Intent()
        // This launch passes an intent along with the lifecycle object; the other dialog launches
        // in this object pass none.
        intent.putExtra("hive_ui_clear_background", true)
        val uiActivity = object : OnActivityLifecycle() {
            lateinit var dialog: IapWebViewDialog

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                dialog = IapWebViewDialog(
                    activity,
                    IapWebViewDialog.ACTION_TYPE.ACTION_LEBISTORE,
                    mHelper.chargeUrl,
                    postData
                ) {
                    // Fetches the balance again before finishing, so the listener sees the amount
                    // after charging. purchase's charge path goes on to buy from inside this
                    // callback.
                    getBalanceInfo(listener)
                    activity.finish()
                }
                dialog.show()
            }

            override fun onDestroy(activity: Activity) {
                // Dismisses the web dialog only when the activity is destroyed without finish
                // having been called. The dialog's callback already finishes the activity itself.
                if (!isCalledFinish()) {
                    dialog.dismiss()
                }
                super.onDestroy(activity)
            }
        }

        HiveUiActivity.launch(HiveActivity.recentActivity, intent, uiActivity)
    }
}
