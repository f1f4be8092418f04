/*
 * Builds a repayment flow that runs at startup before the game begins, for purchases the
 * refund-info API reports as refunded. A background loop fetches refund info until the request
 * succeeds. If entries exist, it connects to the market, loads product info and fills the UI data
 * source. It then verifies any unfinished receipts and marks itself ready. show() and the init
 * block share the init flag and a pending start-game listener under a lock, so show() can be
 * called before or after setup finishes. Purchases from the UI go through the IAPV4 purchase,
 * verify and transaction-finish calls, and the game starts only once every item is complete.
 */
package com.galvivo.iapv4.repayment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.iapv4.RefundInfo.RefundInfoResponse
import com.galvivo.HiveActivity
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.iapv4.IapV4Impl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.R
import com.galvivo.iapv4.repayment.ui.RepaymentUi
import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.iapv4.repayment.ui.model.RepaymentListener
import com.galvivo.iapv4.repayment.ui.model.RepaymentState
import com.galvivo.iapv4.repayment.ui.source.RepaymentSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/**
 * The activity is used for strings, opening links and as the recent activity. The account is sent
 * with both the refund-info and verify requests.
 */
class Repayment(
    val activity: Activity,
    val account: HiveLifecycle.HiveAccount = HiveLifecycle.account
) {
    /**
     * Becomes true once the init loop ends, on either path; it is only read or written under the
     * lock on this instance.
     */
    private var init = false
    /**
     * Holds a start-game callback passed to show() before init finished, so the init loop can
     * replay it once setup is done.
     */
    private var showListener: (() -> Unit)? = null
    /**
     * Forwards the repayment UI activity's lifecycle and result callbacks to IapV4Impl while a
     * purchase is started from that activity.
     */
    private val repaymentUiActivityLifecycle = object : OnActivityLifecycle() {
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            IapV4Impl.onActivityResult(activity, requestCode, resultCode, data)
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
    }

    /**
     * Starts with a default source and is replaced through setTo once refund data is built; it is
     * shared by the UI, verifyRepayment and onStartGame.
     */
    private val dataSource: RepaymentSource = RepaymentSource()
    internal val repaymentUi = RepaymentUi(activity, dataSource)

    /**
     * Maps marketPid to product for the selected market; createSource reads it to decide which
     * refund entries can be repaid.
     */
    private var productMap: HashMap<String, IAPV4Product> = HashMap()
    /**
     * Starts true and is set from the refund list size on each successful refund-info response.
     */
    private var isRequireRepayment = true

    /**
     * Runs off the main thread on its own scope; it is not tied to the activity and is not
     * cancelled anywhere in this class.
     */
    init {
        CoroutineScope(Dispatchers.IO).launch {
            LoggerImpl.d("[Repayment] init")

            while (true) {
                val refundInfoResponse = getRefundInfo()

                if (refundInfoResponse.isFailure) {
                    // Retries forever on failure, waiting the configured connect timeout each time
                    // (for example, 10 seconds becomes 10000 ms).
                    delay(Configuration.connectTimeoutSeconds * 1000L)
                    continue
                }

                // A missing list counts as zero entries, so no repayment is needed.
                isRequireRepayment = (refundInfoResponse.refundList?.length() ?: 0) > 0
                if (!isRequireRepayment) {
                    // Sets the flag and reads the pending listener in one locked step. A show()
                    // call that comes after this sees init true, so the callback runs exactly
                    // once. With nothing to repay, the game starts directly on the main thread and
                    // no UI is shown.
                    val listener = synchronized(this@Repayment) { init = true; showListener }
                    listener?.let {
                        withContext(Dispatchers.Main) {
                            it()
                        }
                    }
                    break
                }

                // Waits for the market connection to report back before products are requested;
                // the returned list is not used here.
                iapV4marketConnect()

                // A null product list keeps the previous (initially empty) map, so every entry
                // then becomes Impossible.
                iapV4getProductInfo()?.let {
                    productMap = it
                }

                createSource(IAPV4.getSelectedMarket(), refundInfoResponse)?.let {
                    dataSource.setTo(it)
                }

                // Verifies receipts still waiting to be finished before the UI appears, so
                // already-paid items show as Complete.
                restoreRepayment()

                val listener = synchronized(this@Repayment) { init = true; showListener }
                listener?.let {
                    // Shows the UI with the callback that show() stored while init was running.
                    show(it)
                }
                break
            }
        }
    }

    //환불 정보 API 호출
    private suspend fun getRefundInfo(): RefundInfoResponse {
        // Returns the response even on failure; the init loop checks isFailure and retries.
        LoggerImpl.d("[Repayment] getRefundInfo")
        return RepaymentNetwork.refundInfo(account)
    }

    //IAPV4 Callback 래핑
    private suspend fun iapV4getProductInfo(): HashMap<String, IAPV4Product>? {
        LoggerImpl.d("[Repayment] iapV4getProductInfo")
        // The resume is guarded by isActive, so a callback that arrives after cancellation, or a
        // second callback, is ignored.
        return suspendCancellableCoroutine { cont ->
            IAPV4.getProductInfo(object : IAPV4ProductInfoListener {
                override fun onIAPV4ProductInfo(
                    result: ResultAPI,
                    iapV4ProductList: ArrayList<IAPV4Product>?,
                    iapV4Balance: Int
                ) {
                    LoggerImpl.d("[Repayment] iapV4getProductInfo result: $result")

                    // Builds the map by marketPid; if two products share a pid, the later one
                    // wins. A null list gives a null map.
                    val map = iapV4ProductList?.let {
                        val newMap = HashMap<String, IAPV4Product>()
                        it.forEach { product ->
                            newMap[product.marketPid] = product
                        }
                        newMap
                    }

                    if (cont.isActive) cont.resume(map)
                }
            })
        }
    }

    //IAPV4 Callback 래핑
    private suspend fun iapV4marketConnect(): ArrayList<IAPV4Type>? {
        LoggerImpl.d("[Repayment] iapV4marketConnect")
        // The ResultAPI is only logged; the caller gets only the type list, which may be null.
        return suspendCancellableCoroutine { cont ->
            IAPV4.marketConnect(object : IAPV4MarketInfoListener {
                override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?) {
                    LoggerImpl.d("[Repayment] iapV4marketConnect result: $result")
                    if (cont.isActive) cont.resume(iapV4TypeList)
                }
            })
        }
    }

    //IAPV4 Callback 래핑
    internal suspend fun iapV4voidPurchase(marketPid: String): Pair<ResultAPI, IAPV4Receipt?> {
        LoggerImpl.d("[Repayment] iapV4voidPurchase: $marketPid")
        // Returns both the result and the receipt, because repayment() branches on the error code
        // as well as on success.
        return suspendCancellableCoroutine { cont ->
            IAPV4.purchase(marketPid, null, object : IAPV4PurchaseListener {
                override fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4Receipt?) {
                    LoggerImpl.d("[Repayment] iapV4voidPurchase result: $result")
                    if (cont.isActive) cont.resume(Pair(result, iapV4Receipt))
                }
            })
        }
    }

    //IAPV4 Callback 래핑
    private suspend fun iapV4voidRestore(): ArrayList<IAPV4Receipt>? {
        LoggerImpl.d("[Repayment] iapV4voidRestore")
        // A null receipt list makes restoreRepayment return without verifying anything.
        return suspendCancellableCoroutine { cont ->
            IAPV4.restore(object : IAPV4RestoreListener {
                override fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: java.util.ArrayList<IAPV4Receipt>?) {
                    LoggerImpl.d("[Repayment] iapV4voidRestore result: $result")
                    if (cont.isActive) cont.resume(iapv4ReceiptList)
                }
            })
        }
    }

    /**
     * Fire-and-forget: the finish result is only logged and the caller does not wait for it.
     */
    private fun iapV4voidTransactionFinish(marketPid: String) {
        LoggerImpl.d("[Repayment] iapV4voidTransactionFinish: $marketPid")
        IAPV4.transactionFinish(marketPid, object : IAPV4TransactionFinishListener {
            override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String?) {
                LoggerImpl.d("[Repayment] iapV4voidTransactionFinish result: $result")
            }
        })
    }

    /**
     * Returns null when the refund response was not successful, leaving the data source unchanged.
     */
    private fun createSource(
        selectedMarket: IAPV4Type,
        refundInfoResponse: RefundInfoResponse
    ): RepaymentSource? {
        LoggerImpl.d("[Repayment] createSource")
        if (!refundInfoResponse.isSuccess)
            return null

        val itemList: MutableList<RepaymentItem> = ArrayList()

        refundInfoResponse.refundList?.let {
            // The range includes length(); optJSONObject gives null for any index without an
            // object, and that index is skipped.
            for (i in 0..it.length()) {
                val jsonItem = it.optJSONObject(i) ?: continue

                // A missing required field or an unknown market id throws; the entry is logged and
                // left out, while the other entries are still built.
                try {
                    val refundIdx = jsonItem.getInt("refund_idx")
                    val marketId = jsonItem.getInt("market_id")
                    val marketName = IAPV4Type.findValue(marketId).displayName
                    val marketPid = jsonItem.getString("market_pid")
                    val refundTime = jsonItem.getString("refund_time")
                    val quantity = jsonItem.optInt("quantity", 1)

                    // For example, quantity 3 with price "$1.99" gives "$1.99 x 3"; quantity 1
                    // adds nothing.
                    val quantityString = if (quantity > 1) " x $quantity" else ""

                    var title = ""
                    var price = ""
                    var state: RepaymentState

                    // An entry is payable only when it belongs to the selected market and that
                    // market returned a product for its pid; otherwise it is Impossible and has no
                    // price.
                    val product = if (marketId == selectedMarket.value) productMap[marketPid] else null
                    if (product != null) {
                        title = product.title
                        price = "${product.displayPrice}$quantityString"
                        state = RepaymentState.Require
                    } else {
                        title = activity.getString(R.string.hive_repayment_non_payable_product)
                        state = RepaymentState.Impossible
                    }

                    val item = RepaymentItem(
                        refundIndex = refundIdx,
                        marketId = marketId,
                        marketName = marketName,
                        marketPid = marketPid,
                        title = title,
                        displayPrice = price,
                        refundTime = refundTime,
                        quantity = quantity,
                        state = state
                    )
                    LoggerImpl.d("[Repayment] createSource - RepaymentItem : $item")

                    itemList.add(item)
                } catch (e: Throwable) {
                    LoggerImpl.w("[Repayment] createSource exception : $e")
                }
            }
        }

        val clientIdx = selectedMarket.value
        val customersite = refundInfoResponse.customerSite
        // Falls back to uid, then to an empty string, when the account has no vid.
        val vid = account.vid ?: account.uid ?: ""
        val title = refundInfoResponse.guideTitle
        val content = refundInfoResponse.guideContent

        // Only the selected market's value is passed as the set of client ids.
        val source = RepaymentSource(setOf(clientIdx), customersite, vid, itemList, title, content)
        return source
    }

    //실제 상품 환불 프로세스 진행
    private fun repayment(item: RepaymentItem) {
        LoggerImpl.d("[Repayment] repayment")

        // Runs on its own IO scope, so the purchase and verify calls do not block the UI click
        // handler.
        CoroutineScope(Dispatchers.IO).launch {
            // Items that are not Require are not purchased; the UI is only refreshed.
            if (item.state != RepaymentState.Require) {
                repaymentUi.refresh()
                return@launch
            }

            // Suspends until the purchase listener reports, so the verify call and the refresh
            // below see the finished result.
            val (result, receipt) = iapV4voidPurchase(item.marketPid)
            if (result.isSuccess) {
                receipt?.let {
                    verifyRepayment(it, item)
                }
            } else if (result.errorCode == ResultAPI.NEED_RESTORE) {
                // When the market asks for a restore, pending receipts are verified instead of
                // buying again.
                restoreRepayment()
            }

            // Refreshes after every outcome, including failures, so the UI shows any state change.
            repaymentUi.refresh()
        }
    }

    //미복원 상품 존재시 검증을 위한 IAPV4 restore 프로세스 진행
    internal suspend fun restoreRepayment() {
        LoggerImpl.d("[Repayment] restoreRepayment")

        // Each receipt is verified one at a time, in order, and without a selected item, so it is
        // matched by its product's marketPid.
        val receipts = iapV4voidRestore() ?: return

        receipts.forEach {
            verifyRepayment(it)
        }
    }

    //검증(verify) API 호출하여 결과 처리
    internal suspend fun verifyRepayment(receipt: IAPV4Receipt, selectedItem: RepaymentItem? = null) {
        LoggerImpl.d("[Repayment] verifyRepayment")

        // First resolves the item the user selected. If that fails, it falls back to a Require
        // item with the receipt's marketPid; with no match, the receipt is only logged and not
        // finished.
        val item = dataSource.getItem(selectedItem) ?: dataSource.getRequireItem(receipt.product.marketPid)

        if (item == null) {
            LoggerImpl.w("[Repayment] verifyRepayment - not found item : $receipt")
        } else {
            // Sends the account, item and receipt to the server; the response decides the item's
            // new state.
            val verifyResponse = RepaymentNetwork.verifyRepayment(account, item, receipt)

            if (verifyResponse.isSuccess) {
                LoggerImpl.d("[Repayment] verifyRepayment - complete : $item")
                // Success marks the item Complete, then finishes the market transaction so the
                // receipt is not restored again.
                dataSource.changeItemState(item, RepaymentState.Complete)
                iapV4voidTransactionFinish(item.marketPid)
            } else {
                // 2000000, 1000531 이외의 검증 결과는 환불 불가 처리
                if (verifyResponse.iapV4VerifyResult != 2000000 &&
                    verifyResponse.iapV4VerifyResult != 1000531) {
                    LoggerImpl.w("[Repayment] verifyRepayment - impossible : $item")
                    // Any other failure code makes the item Impossible, and its transaction is
                    // left unfinished.
                    dataSource.changeItemState(item, RepaymentState.Impossible)
                } else {
                    LoggerImpl.d("[Repayment] verifyRepayment - Require(${verifyResponse.iapV4VerifyResult}) : $item")
                    // These two result codes keep the item's state unchanged but still finish the
                    // transaction.
                    iapV4voidTransactionFinish(item.marketPid)
                }
            }
        }
    }

    /**
     * If init has not finished, this only stores the callback; the init loop calls show again
     * later.
     */
    fun show(startGameListener: () -> Unit) {
        LoggerImpl.i("[Repayment] show")

        // In one locked step, this either sees init true or stores the listener and returns false.
        // That closes the race with the init loop setting init.
        if (synchronized(this) { init || run { showListener = startGameListener; false } }) {
            // Clears any stored listener so the init loop cannot replay it after the UI is already
            // shown.
            showListener = null
            repaymentUi.show(object : RepaymentListener {
                override fun onDestroy() {
                    LoggerImpl.e("[Repayment] onDestroy")

                    // When the UI is destroyed, the host activity becomes recent again and the UI
                    // is shown again on the main thread. So it cannot be dismissed without
                    // starting the game.
                    HiveActivity.setRecentActivity(activity)

                    // MainLooper에서 다시 show 호출
                    val handler = Handler(Looper.getMainLooper())
                    handler.post {
                        show(startGameListener)
                    }
                }

                override fun onInquiry(url: String) {
                    LoggerImpl.i("[Repayment] onInquiry")

                    // Blank URLs are ignored; a failure to start the viewer is caught and its
                    // stack trace printed.
                    if (url.isNotBlank()) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivityCatching(intent) { it.printStackTrace() }
                    }
                }

                override fun onRepayment(item: RepaymentItem) {
                    LoggerImpl.i("[Repayment] onRepayment")

                    // The purchase runs from the UI's activity, so that activity becomes recent
                    // and its results and lifecycle are forwarded to IapV4Impl.
                    repaymentUi.lunchActivity?.let {
                        HiveActivity.setRecentActivity(it)
                        repaymentUi.activityLifecycle = repaymentUiActivityLifecycle
                    }

                    repayment(item)
                }

                override fun onRefresh() {
                    repaymentUi.refresh()
                }

                override fun onStartGame() {
                    LoggerImpl.i("[Repayment] onStartGame")

                    // The game starts only when every item is complete; otherwise the press does
                    // nothing.
                    if (dataSource.isFullComplete()) {
                        LoggerImpl.i("[Repayment] onStartGame - Full Completed")

                        HiveActivity.setRecentActivity(activity)
                        // Detaches the lifecycle forwarder before handing control back to the host
                        // activity.
                        repaymentUi.activityLifecycle = null

                        val handler = Handler(Looper.getMainLooper())
                        handler.post {
                            startGameListener()
                        }
                    }
                }
            })
        } else {
            showListener = startGameListener
        }
    }
}
