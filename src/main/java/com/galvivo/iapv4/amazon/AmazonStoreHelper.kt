/*
 * Drives the Amazon purchasing service and receives all of its callbacks through one listener.
 * Each request method stores a single pending callback in a field and then calls the service. The
 * matching on…Response method invokes that callback and clears it. An inventory map keyed by
 * receipt id collects successful and restored receipts and drops canceled or fulfilled ones.
 * onPause and onResume work with a timer that sends a synthesized FAILED purchase when no real
 * purchase response arrives in time.
 */
package com.galvivo.iapv4.amazon

import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper

import com.amazon.a.a.f.a as a_2
import com.amazon.device.iap.PurchasingListener
import com.amazon.device.iap.PurchasingService
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder
import com.amazon.device.iap.internal.model.UserDataBuilder
import com.amazon.device.iap.model.FulfillmentResult
import com.amazon.device.iap.model.ProductDataResponse
import com.amazon.device.iap.model.PurchaseResponse
import com.amazon.device.iap.model.PurchaseUpdatesResponse
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.RequestId
import com.amazon.device.iap.model.UserDataResponse
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.HiveActivity
import com.galvivo.logger.LoggerImpl

class AmazonStoreHelper : PurchasingListener {
    /**
     * Holds unfulfilled receipts by receipt id, filled by purchase and purchase-update responses
     * and emptied by notifyFulfillment or cancellation.
     */
    private val inventory = mutableMapOf<String, Receipt>()
    var currentAmazonUserId: String? = null
    var currentMarketPlace: String? = null

    /**
     * Each of these callback fields holds one pending request only, so a second call of the same
     * kind before the response replaces the earlier callback.
     */
    private var purchaseListener: ((PurchaseResponse) -> Unit)? = null
    private var purchaseUpdateListener: ((PurchaseUpdatesResponse, List<Receipt>) -> Unit)? = null
    private var innerGetProductDataListener: ((ProductDataResponse) -> Unit)? = null
    /**
     * Merges product data across batched requests of 100 ids until the last batch is delivered.
     */
    private var innerGetProductResponse: ProductDataResponse? = null
    private var isPause = false

    /**
     * All three delays are in milliseconds; customDelayTime is how long onResume waits before
     * failing a pending purchase.
     */
    private var defaultDelayTime : Long = 5000L
    private var maxDelayTime: Long = 30000L
    private var customDelayTime: Long = 5000L

    init {
        // The listener is registered first so that the responses to the requests below are
        // delivered to this object.
        PurchasingService.registerListener(HiveCoreInitializer.getInitContext(), this)
        PurchasingService.enablePendingPurchases()

        a_2.a().onActivityStarted(HiveActivity.getRecentActivity())
        a_2.a().onActivityResumed(HiveActivity.getRecentActivity())

        // At construction no update callback is set, so this first update pass only fills the
        // inventory and the user id and marketplace.
        PurchasingService.getUserData()
        PurchasingService.getPurchaseUpdates(false)

        customDelayTime = getCustomDelayTime()
        LoggerImpl.d("[HiveIAP] Amazon init customDelayTime : $customDelayTime")
    }

    private fun getCustomDelayTime(): Long {
        val delayTime : Long
        try {
            val context = HiveCoreInitializer.getInitContext()
            val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // The manifest value is read in seconds. Missing metadata throws and falls back to the
            // current customDelayTime of 5000 ms.
            delayTime = appInfo.metaData.getInt("com.galvivo.iapv4.amazon_purchase_delay") * 1000L

            // Clamping example: 2 s gives 2000 ms, which is below the default, so 5000 is
            // returned. 12 s gives 12000, which is returned as is. 45 s gives 45000, which falls
            // through to the 30000 maximum.
            if (delayTime in 0 until defaultDelayTime) {
                return defaultDelayTime
            }

            if (delayTime in defaultDelayTime until maxDelayTime) {
                return delayTime
            }
        } catch (e: Exception) {
            LoggerImpl.w("[HiveIAP] Amazon getCustomDelayTime exception : $e")
            return customDelayTime
        }

        return maxDelayTime
    }

    /**
     * Only one product-data request can be outstanding, because onProductDataResponse forwards
     * every response to this one stored listener.
     */
    private fun innerGetProductData(skuSet: Set<String>, listener: (ProductDataResponse) -> Unit) {
        innerGetProductDataListener = listener
        PurchasingService.getProductData(skuSet)
    }

    /**
     * Requests at most 100 ids at a time and recurses on the rest. For example, 250 ids go out as
     * batches of 100, 100 and 50, and the listener is called once with all three merged.
     */
    fun getProductData(pidList: List<String>, listener: (ProductDataResponse) -> Unit) {
        if (pidList.size > 100) {
            LoggerImpl.i("[Amazon] more than 100 PID lists.")

            val firstPidList = mutableListOf<String>()
            pidList.forEachIndexed { index, pid ->
                if (index < 100) {
                    firstPidList.add(pid)
                }
            }

            // toSet drops duplicate ids within a batch.
            innerGetProductData(firstPidList.toSet()) { response ->
                innerGetProductResponse = if (innerGetProductResponse != null) {
                    innerGetProductResponse!!.productData.putAll(response.productData)
                    innerGetProductResponse
                } else response

                // 100개 뽑은후에 이제 그래도 남은거
                val secondPidList = mutableListOf<String>()
                pidList.forEachIndexed { index, pid ->
                    if (index >= 100) {
                        secondPidList.add(pid)
                    }
                }
                // The recursion passes the same final listener, so only the last batch of 100 or
                // fewer ids calls it.
                getProductData(secondPidList, listener)
            }
        } else {
            LoggerImpl.i("[Amazon] less than 100 PID lists.")

            innerGetProductData(pidList.toSet()) { response ->
                if (innerGetProductResponse != null) {
                    innerGetProductResponse!!.productData.putAll(response.productData)
                    listener.invoke(innerGetProductResponse!!)
                } else {
                    listener.invoke(response)
                }
                // The accumulator and listener are reset so the next getProductData call starts
                // empty.
                innerGetProductResponse = null
                innerGetProductDataListener = null
            }

        }

    }

    /**
     * The callback fires only after every page has been fetched; see onPurchaseUpdatesResponse.
     */
    fun getPurchaseUpdates(listener: (PurchaseUpdatesResponse, List<Receipt>) -> Unit) {
        purchaseUpdateListener = listener
        PurchasingService.getPurchaseUpdates(false)
    }

    /**
     * The receipt is removed locally before Amazon is told it is FULFILLED, so later update
     * callbacks no longer list it.
     */
    fun notifyFulfillment(receiptId: String) {
        inventory.remove(receiptId)
        return PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED)
    }

    fun onPause() {
        isPause = true
    }

    override fun onProductDataResponse(response: ProductDataResponse) {
        LoggerImpl.i("[HiveIAP] Amazon onProductDataResponse: $response")

        innerGetProductDataListener?.let { it(response) }
    }

    override fun onPurchaseResponse(response: PurchaseResponse) {
        LoggerImpl.i("[HiveIAP] Amazon onPurchaseResponse: $response")

        // Successful purchases enter the inventory even when no purchase callback is waiting, such
        // as after the onResume timeout has already failed it.
        if (response.requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            inventory[response.receipt.receiptId] = response.receipt
        }

        // The callback is invoked once and then cleared, so a later response for the same purchase
        // reaches no caller.
        purchaseListener?.let {
            it.invoke(response)
            purchaseListener = null
        }
    }

    override fun onPurchaseUpdatesResponse(response: PurchaseUpdatesResponse) {
        LoggerImpl.i("[HiveIAP] Amazon onPurchaseUpdatesResponse: $response")

        if (response.requestStatus == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            response.receipts?.let {
                if (it.isNotEmpty()) {
                    // Canceled receipts are removed and all others are added or replaced by
                    // receipt id.
                    it.forEach { receipt ->
                        if (receipt.isCanceled) {
                            inventory.remove(receipt.receiptId)
                        } else {
                            inventory[receipt.receiptId] = receipt
                        }
                    }
                }
            }
        }

        // While more pages remain, the next page is requested and the callback waits. On the last
        // page it receives that page's response together with the whole accumulated inventory.
        if (response.hasMore()) {
            PurchasingService.getPurchaseUpdates(false)
        } else {
            purchaseUpdateListener?.let {
                it.invoke(response, inventory.values.toList())
                purchaseUpdateListener = null
            }
        }
    }

    fun onResume() {
        isPause = false

        PurchasingService.getUserData()
        PurchasingService.getPurchaseUpdates(false)

        // If a purchase is still pending after returning to the foreground, it is failed after
        // customDelayTime unless onPause ran again or a real response cleared the listener first.
        if (purchaseListener != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isPause) {
                    purchaseListener?.let {
                        // The synthesized failure carries a fresh RequestId and the last known
                        // user id and marketplace, which may be null if no user data has arrived
                        // yet.
                        val failedResponse = PurchaseResponseBuilder().setRequestId(RequestId()).setRequestStatus(PurchaseResponse.RequestStatus.FAILED).setUserData(UserDataBuilder().setUserId(currentAmazonUserId).setMarketplace(currentMarketPlace).build()).build()
                        it.invoke(failedResponse)
                        purchaseListener = null
                    }
                }
            }, customDelayTime)
        }
    }

    /**
     * Only a successful response updates the cached user id and marketplace; a failure keeps the
     * previous values.
     */
    override fun onUserDataResponse(response: UserDataResponse) {
        when(response.requestStatus) {
            UserDataResponse.RequestStatus.SUCCESSFUL -> {
                currentAmazonUserId = response.userData.userId
                currentMarketPlace = response.userData.marketplace

                LoggerImpl.i("[HiveIAP] Amazon onUserDataResponse - \nuser id: $currentAmazonUserId\nmarket place: $currentMarketPlace")
            }

            else -> {
                LoggerImpl.w("[HiveIAP] Amazon onUserDataResponse failed. statue code: ${response.requestStatus}")
            }
        }
    }

    /**
     * A second purchase before the first responds replaces the first callback.
     */
    fun purchase(sku: String, listener: (PurchaseResponse) -> Unit) {
        purchaseListener = listener
        PurchasingService.purchase(sku)
    }
}
