/*
 * Wraps the HMS in-app purchase client to check the purchase environment, look up products, list
 * and consume owned purchases, and launch purchases. Each public method builds a request and sends
 * it through Iap.getIapClient on HiveActivity.recentActivity. The task's success or failure goes
 * to a companion function, which reports through the caller's listener. Login and purchase flows
 * store the listener on the instance and start a resolution with a per-instance request code, so
 * the host must forward onActivityResult for those listeners to fire. Product and owned-purchase
 * queries gather results in instance lists across chained requests, so overlapping calls on one
 * instance share that state.
 */
package com.galvivo.iapv4.huawei

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import com.galvivo.HiveActivity
import com.galvivo.logger.LoggerImpl
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.huawei.hms.iap.util.IapClientHelper
import java.security.SecureRandom
import kotlin.math.abs

class HuaweiStoreHelper {
    companion object {
        /**
         * Stores the environment details on the helper before reporting true. carrierId and
         * country arrive as strings and are parsed with toInt, so a null stays null and a
         * non-numeric value throws NumberFormatException before the listener runs.
         */
        private fun isHuaweiEnvReadySuccess(
            helper: HuaweiStoreHelper,
            listener: (Boolean) -> Unit,
            result: IsEnvReadyResult
        ) {
            LoggerImpl.d(
                "[Huawei] isHuaweiEnvReady - success\n" +
                        "    accountFlag - ${result.accountFlag}}\n" +
                        "    carrierId - ${result.carrierId}\n" +
                        "    country - ${result.country}"
            )
            helper.accountFlag = result.accountFlag
            helper.carrierId = result.carrierId?.toInt()
            helper.carrierCountry = result.country?.toInt()
            listener.invoke(true)
        }

        /**
         * Reports false for every failure except a not-logged-in error that carries a resolution,
         * where the answer is deferred to the login screen.
         */
        private fun isHuaweiEnvReadyFailure(
            helper: HuaweiStoreHelper,
            listener: (Boolean) -> Unit,
            e: Exception
        ) {
            // Handle exception.
            if (e is IapApiException) {
                val returnCode = e.statusCode
                // Not logged in: let the user resolve it, the result arrives in onActivityResult.
                if (returnCode == OrderStatusCode.ORDER_HWID_NOT_LOGIN
                    && e.status.hasResolution()
                ) {
                    try {
                        LoggerImpl.d("[Huawei] isHuaweiEnvReady - failure(resolution):\n ${e.status}")
                        // The listener must be stored before the resolution starts, because
                        // onActivityResult reads envReadyListener once the request code comes
                        // back.
                        helper.envReadyListener = listener
                        e.status.startResolutionForResult(
                            HiveActivity.recentActivity,
                            helper.envReadyRequestCode
                        )
                        // Returning here keeps the listener from also receiving false; it is
                        // called later from onActivityResult instead.
                        return
                    } catch (exp: IntentSender.SendIntentException) {
                        LoggerImpl.w("[Huawei] isHuaweiEnvReady - failure(exception):\n $exp")
                    }
                }
                LoggerImpl.w("[Huawei] isHuaweiEnvReady - failed(IapApiException):\n ${e.status}")
            } else {
                LoggerImpl.w("[Huawei] isHuaweiEnvReady - failed(unknown):\n $e")
            }
            listener.invoke(false)
        }

        /**
         * The purchase screen is launched only when the status carries a resolution. The listener
         * is kept in purchaseListener so onActivityResult can report the outcome for
         * purchaseRequestCode.
         */
        private fun createPurchaseIntentSuccess(
            helper: HuaweiStoreHelper,
            listener: (Boolean, String, PurchaseResultInfo?) -> Unit,
            result: PurchaseIntentResult
        ) {
            if (result.status.hasResolution()) {
                helper.purchaseListener = listener
                result.status.startResolutionForResult(
                    HiveActivity.recentActivity,
                    helper.purchaseRequestCode
                )
            } else {
                val msg = "createPurchaseIntent success but invalid status. ${result.status}"
                LoggerImpl.w(msg)
                listener.invoke(false, msg, null)
            }
        }

        private fun createPurchaseIntentFailure(
            listener: (Boolean, String, PurchaseResultInfo?) -> Unit,
            e: Exception
        ) {
            val msg = if (e is IapApiException) {
                "obtainOwnedPurchases - failed(IapApiException):\n ${e.status}"
            } else {
                "obtainOwnedPurchases - failed(unknown):\n $e"
            }
            LoggerImpl.w(msg)
            listener.invoke(false, msg, null)
        }
        private fun consumeOwnedPurchaseSuccess(
            listener: (Boolean, String) -> Unit,
            result: ConsumeOwnedPurchaseResult
        ) {
            // Only a return code of 0 counts as consumed; any other code reports the result's
            // errMsg and status.
            if (result.returnCode == 0) {
                listener.invoke(true, "success")
            } else {
                listener.invoke(false, "consumeOwnedPurchase - failed.\n ${result.errMsg}\n ${result.status}")
            }
        }

        private fun consumeOwnedPurchaseFailure(
            listener: (Boolean, String) -> Unit,
            e: Exception
        ) {
            val msg = if (e is IapApiException) {
                "consumeOwnedPurchase - failed(IapApiException):\n ${e.status}"
            } else {
                "consumeOwnedPurchase - failed(unknown):\n $e"
            }
            LoggerImpl.w(msg)
            listener.invoke(false, msg)
        }
        private fun innerGetProductDataSuccess(
            listener: (List<ProductInfo>) -> Unit, result: ProductInfoResult
        ) {
            val productList = result.productInfoList
            listener.invoke(productList.toMutableList())
        }
        /**
         * A failed lookup yields an empty list, so a chunked product request keeps going with
         * nothing added for this chunk and the exception is dropped.
         */
        private fun innerGetProductDataFailure(
            listener: (List<ProductInfo>) -> Unit, e: Exception
        ) {
            listener.invoke(mutableListOf())
        }
        /**
         * Appends one Triple per entry: item, purchase data and signature, taken from three
         * parallel lists at the same index. The loop length comes from inAppPurchaseDataList, so
         * itemList and inAppSignature need at least as many entries.
         */
        private fun internalObtainOwnedPurchasesSuccess(
            listener: (Boolean, String, List<Triple<String, String, String>>) -> Unit,
            helper: HuaweiStoreHelper,
            req: OwnedPurchasesReq,
            result: OwnedPurchasesResult
        ) {
            if (result != null) {
                result.inAppPurchaseDataList?.let {
                    for (i in it.indices) {
                        helper.ownedPurchases.add(
                            Triple(
                                result.itemList[i],
                                result.inAppPurchaseDataList[i],
                                result.inAppSignature[i]
                            )
                        )
                    }
                }
            }
            // A continuation token means there are more pages to fetch.
            if (result.continuationToken.isNullOrBlank()) {
                // The listener receives the shared ownedPurchases list itself, which the next
                // obtainOwnedPurchases call clears.
                listener.invoke(true, "success", helper.ownedPurchases)
            } else {
                // The same request object is reused with the new token, and the listener is passed
                // down, so it fires once after the last page. For example, pages of 3 and 2
                // purchases give one call with 5 entries.
                req.continuationToken = result.continuationToken
                helper.internalObtainOwnedPurchases(req, listener)
            }
        }

        private fun internalObtainOwnedPurchasesFailure(
            listener: (Boolean, String, List<Triple<String, String, String>>) -> Unit,
            helper: HuaweiStoreHelper,
            e: Exception
        ) {
            val msg = if (e is IapApiException) {
                "obtainOwnedPurchases - failed(IapApiException):\n ${e.status}"
            } else {
                "obtainOwnedPurchases - failed(unknown):\n $e"
            }
            LoggerImpl.w(msg)
            // Pages fetched before the failure are still handed to the listener with the false
            // result.
            listener.invoke(false, msg, helper.ownedPurchases)
        }
    }
    /**
     * Each field holds only the latest caller: a second request before the first result arrives
     * replaces the stored listener, and nothing clears it after use.
     */
    private var envReadyListener: ((Boolean) -> Unit)? = null
    private var purchaseListener: ((Boolean, String, PurchaseResultInfo?) -> Unit)? = null

    /**
     * These stay null until an isHuaweiEnvReady call succeeds.
     */
    internal var accountFlag: Int? = null
        private set
    internal var carrierId: Int? = null
        private set
    internal var carrierCountry: Int? = null
        private set

    /**
     * Counts chunk requests only for the log lines and is reset when the last chunk answers.
     */
    private var reqCount = 0

    /**
     * Each code is drawn once per instance, in the range 0 to 65499, and then stays fixed so
     * onActivityResult can match it.
     */
    private val envReadyRequestCode by lazy { abs(SecureRandom().nextInt(65500)) }
    private val purchaseRequestCode by lazy { abs(SecureRandom().nextInt(65500)) }

    /**
     * Collects product results across chunk requests. obtainProductInfo replaces it with a new
     * list between the consumable and subscription passes.
     */
    internal var innerGetProductResponse: MutableList<ProductInfo> = mutableListOf()

    /**
     * Maximum number of product ids sent in one ProductInfoReq.
     */
    private var reqProductCount = 200
    private val ownedPurchases = mutableListOf<Triple<String, String, String>>()

    fun isHuaweiEnvReady(listener: (Boolean) -> Unit) {
        LoggerImpl.d("[Huawei] isHuaweiEnvReady")
        val task = Iap.getIapClient(HiveActivity.recentActivity).isEnvReady()
        task.addOnSuccessListener { isHuaweiEnvReadySuccess(this, listener, it) }
        task.addOnFailureListener { isHuaweiEnvReadyFailure(this, listener, it) }
    }

    /**
     * Sends a single product lookup with no chunking; internalObtainProductInfo splits larger
     * lists before calling this.
     */
    private fun innerGetProductData(
        productIds: List<String>,
        productPriceType: Int,
        listener: (List<ProductInfo>) -> Unit
    ) {
        LoggerImpl.d("[Huawei] innerGetProductData")
        val req = ProductInfoReq()
        req.priceType = productPriceType
        req.productIds = productIds

        val task = Iap.getIapClient(HiveActivity.recentActivity).obtainProductInfo(req)
        task.addOnSuccessListener { innerGetProductDataSuccess(listener, it) }
        task.addOnFailureListener { innerGetProductDataFailure(listener, it) }
    }
    private fun internalObtainOwnedPurchases(
        req: OwnedPurchasesReq,
        listener: (Boolean, String, List<Triple<String, String, String>>) -> Unit
    ) {
        LoggerImpl.d("[Huawei] obtainOwnedPurchases")

        // send request to get owned purchases data.
        val task = Iap.getIapClient(HiveActivity.recentActivity).obtainOwnedPurchases(req)

        // process the result.
        task.addOnSuccessListener {
            internalObtainOwnedPurchasesSuccess(listener, this, req, it)
        }

        task.addOnFailureListener {
            internalObtainOwnedPurchasesFailure(listener, this, it)
        }
    }

    fun obtainOwnedPurchases(priceType: Int, listener: (Boolean, String, List<Triple<String, String, String>>) -> Unit) {
        // Cleared first, because the paging callbacks only append to this list.
        ownedPurchases.clear()
        val req = OwnedPurchasesReq()
        req.priceType = priceType
        internalObtainOwnedPurchases(req, listener)
    }

    // Requests product info in chunks of reqProductCount ids, collecting the results in innerGetProductResponse.
    private fun internalObtainProductInfo(
        reqProductIds: List<String>,
        reqPriceType: Int,
        listener: (Boolean, List<ProductInfo>) -> Unit
    ) {
        LoggerImpl.d(
            "[Huawei] ObtainProductInfo, reqProductIds size : ${reqProductIds.size}" +
                    ", reqProductIds info: $reqProductIds"
        )

        // Worked example with 450 ids: 200 are sent, then the call repeats with the remaining 250,
        // sending 200 more and finally the last 50. The listener then gets everything accumulated.
        // Chunks run one after another, each started from the previous chunk's callback.
        if (reqProductIds.size > reqProductCount) {
            LoggerImpl.i(
                "[Huawei] more than 100(reqProductCount) PID lists. " +
                        "(request count : ${reqCount++}), type : $reqPriceType"
            )
            // Takes indices 0 through reqProductCount - 1. The rest are split off only after this
            // chunk's results have been added, so the result order follows the id order.
            val reqProductIds1 = reqProductIds.filterIndexed { i, _ -> i < reqProductCount }

            innerGetProductData(reqProductIds1, reqPriceType) {
                innerGetProductResponse.addAll(it)

                val reqProductIds2 = reqProductIds.filterIndexed { i, _ -> i >= reqProductCount }
                internalObtainProductInfo(reqProductIds2, reqPriceType, listener)
            }
        } else {
            LoggerImpl.i(
                "[Huawei] less than 100(reqProductCount) PID lists. " +
                        "(request count : $reqCount), type : $reqPriceType"
            )
            // An empty id list also takes this branch and still sends one request. The listener is
            // always given true here, since failed lookups arrive as empty lists.
            innerGetProductData(reqProductIds, reqPriceType) {
                reqCount = 0
                innerGetProductResponse.addAll(it)
                // Passes the accumulator object itself rather than a copy.
                listener.invoke(true, innerGetProductResponse)
            }
        }
    }
    /**
     * Runs the consumable lookup to completion, then the subscription lookup, and reports both
     * lists in one listener call.
     */
    fun obtainProductInfo(
        consumableProductIdList: List<String>,
        subscriptionProductIdList: List<String>,
        listener: (Boolean, List<ProductInfo>, List<ProductInfo>) -> Unit
    ) {
        val productReq = ProductInfoReq()
        productReq.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
        productReq.productIds = consumableProductIdList

        val productReq2 = ProductInfoReq()
        productReq2.priceType = IapClient.PriceType.IN_APP_SUBSCRIPTION
        productReq2.productIds = subscriptionProductIdList

        // Assigning a new list here leaves consumableProductList holding the consumable results,
        // while the subscription pass fills a fresh accumulator.
        internalObtainProductInfo(productReq.productIds, productReq.priceType) { res, consumableProductList ->
            innerGetProductResponse = mutableListOf()

            internalObtainProductInfo(productReq2.productIds, productReq2.priceType) { res2, subscriptionProductList ->
                innerGetProductResponse = mutableListOf()
                listener.invoke(res || res2, consumableProductList, subscriptionProductList)
            }
        }
    }

    fun consumeOwnedPurchase(
        purchaseToken: String,
        listener: (Boolean, String) -> Unit
    ) {
        LoggerImpl.d("[Huawei] consumeOwnedPurchase")
        val req = ConsumeOwnedPurchaseReq()
        req.purchaseToken = purchaseToken
        // send request to consume purchased product.
        val task = Iap.getIapClient(HiveActivity.recentActivity).consumeOwnedPurchase(req)
        task.addOnSuccessListener { consumeOwnedPurchaseSuccess(listener, it) }
        task.addOnFailureListener { consumeOwnedPurchaseFailure(listener, it) }
    }

    fun createPurchaseIntent(
        product: ProductInfo,
        iapPayload: String?,
        listener: (Boolean, String, PurchaseResultInfo?) -> Unit
    ) {
        LoggerImpl.d("[Huawei] createPurchaseIntent")
        val req = PurchaseIntentReq()
        req.productId = product.productId
        req.priceType = product.priceType
        // The developer payload is set only when one is given; otherwise the request is left
        // unchanged.
        iapPayload?.let { req.developerPayload = it }

        val task = Iap.getIapClient(HiveActivity.recentActivity).createPurchaseIntent(req)
        task.addOnSuccessListener { createPurchaseIntentSuccess(this, listener, it) }
        task.addOnFailureListener { createPurchaseIntentFailure(listener, it) }
    }

    /**
     * Dispatches on the request code. Codes that match neither the environment nor the purchase
     * code are ignored.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == envReadyRequestCode) {
            // handle request which checks environment of huawei services.
            val returnCode = IapClientHelper.parseRespCodeFromIntent(data)
            val errorMsg = IapClientHelper.parseRespMessageFromIntent(data)
            LoggerImpl.i("isHuaweiEnvReady - resolution result: $returnCode(${returnCode == OrderStatusCode.ORDER_STATE_SUCCESS}): $errorMsg")
            // The environment counts as ready only when the response code equals
            // ORDER_STATE_SUCCESS.
            envReadyListener?.invoke(returnCode == OrderStatusCode.ORDER_STATE_SUCCESS)
        } else if (requestCode == purchaseRequestCode) {
            if (data != null) {
                // get in-app purchase result after launch an in-app purchase request with parameter [startResolutionForResult, requestCode].
                val purchaseResultInfo = Iap.getIapClient(HiveActivity.recentActivity)
                    .parsePurchaseResultInfoFromIntent(data)
                // A blank message is replaced so the listener never gets an empty string. The true
                // flag means only that result data came back; the actual purchase outcome is
                // inside purchaseResultInfo.
                if (purchaseResultInfo.errMsg.isNullOrBlank()) {
                    purchaseResultInfo.errMsg = "unknown(null) error"
                }
                purchaseListener?.invoke(true, purchaseResultInfo.errMsg, purchaseResultInfo)
            } else {
                // With no intent data, the listener gets false and a message that includes the
                // activity resultCode.
                purchaseListener?.invoke(
                    false,
                    "purchase result data invalid.($resultCode)",
                    null
                )
            }
        }
    }
}
