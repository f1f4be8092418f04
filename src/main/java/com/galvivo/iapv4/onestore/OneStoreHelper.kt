/*
 * Wraps the store SDK's PurchaseClient in coroutine and callback calls for connecting, reading the
 * store code, querying products and purchases, consuming, acknowledging and launching purchases.
 * Every call shares one lazily built client, which is dropped on disconnect, failed setup or
 * onDestroy so that the next access builds a fresh one. Most entry points check isConnected and
 * run awaitStartConnection first. They then call the SDK on the main dispatcher and turn its
 * listener callback into a resumed continuation. Purchase results arrive through the client's
 * global listener, which hands them to the single pending purchaseListener set by purchaseFlow;
 * onPause and onResume add a timeout for that listener.
 */
package com.galvivo.iapv4.onestore

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.gaa.sdk.auth.GaaSignInClient
import com.gaa.sdk.auth.SignInResult
import com.gaa.sdk.iap.AcknowledgeListener
import com.gaa.sdk.iap.AcknowledgeParams
import com.gaa.sdk.iap.ConsumeListener
import com.gaa.sdk.iap.ConsumeParams
import com.gaa.sdk.iap.IapResult
import com.gaa.sdk.iap.ProductDetail
import com.gaa.sdk.iap.ProductDetailsListener
import com.gaa.sdk.iap.ProductDetailsParams
import com.gaa.sdk.iap.PurchaseClient
import com.gaa.sdk.iap.PurchaseClientStateListener
import com.gaa.sdk.iap.PurchaseData
import com.gaa.sdk.iap.PurchaseFlowParams
import com.gaa.sdk.iap.QueryPurchasesListener
import com.gaa.sdk.iap.StoreInfoListener
import com.galvivo.logger.LoggerImpl
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Keeps one activity and license key for its whole life; the activity both builds the client and
 * hosts any sign-in or update flow that handleErrorCode starts.
 */
class OneStoreHelper(
    val activity: Activity,
    private val licenseKey: String
) {
    /**
     * Every CoroutineScope(ioDispatcher) made in this class shares this one SupervisorJob, so an
     * exception in one launched block does not cancel the others.
     */
    private val ioDispatcher: CoroutineContext = Dispatchers.IO + SupervisorJob()
    private val mainDispatcher: MainCoroutineDispatcher = Dispatchers.Main

    private var clientInstance: PurchaseClient? = null
    /**
     * Returns the cached client, or builds one with licenseKey as the Base64 public key plus the
     * purchase-update listener and caches it; nulling clientInstance elsewhere forces a rebuild,
     * which attaches the listener again.
     */
    private val purchaseClient: PurchaseClient
        get() {
            clientInstance?.let { return it }

            val client = PurchaseClient.newBuilder(activity)
                .setBase64PublicKey(licenseKey)
                .setListener { iapResult, purchaseDataList ->
                    CoroutineScope(ioDispatcher).launch {
                        LoggerImpl.i("[HiveIAP] OneStoreHelper iapResult: ${iapResult.responseCode} (${iapResult.message})")

                        // Codes 10 and 11 start the sign-in or update/install flow before the
                        // pending listener hears of the failure.
                        if (iapResult.isFailure) {
                            handleErrorCode(activity, iapResult)
                        }

                        // With no purchaseFlow pending, the update is only logged and then
                        // dropped.
                        purchaseListener?.also { listener ->
                            withContext(mainDispatcher) {
                                // Only success with a non-null list passes purchases on, as a
                                // copy; failure, or success with a null list, passes null.
                                if (iapResult.isSuccess && purchaseDataList != null) {
                                    purchaseDataList.forEach {
                                        LoggerImpl.iL("[HiveIAP] OneStoreHelper Purchase State Updated $it")
                                        LoggerImpl.iR("[HiveIAP] OneStoreHelper Purchase State Updated ")
                                    }
                                    listener(iapResult, purchaseDataList.toList())
                                } else {
                                    listener(iapResult, null)
                                }
                                // Clearing makes the listener one-shot, so a later update or the
                                // onResume timeout finds null and does nothing.
                                purchaseListener = null
                            }
                        }
                    }
                }
                .build()
            clientInstance = client
            return client
        }

    /**
     * Set only after launchPurchaseFlow reports success, and cleared by the update listener or the
     * onResume timeout, whichever runs first; only one is held, so a second purchaseFlow replaces
     * the first caller's listener.
     */
    private var purchaseListener: ((IapResult, List<PurchaseData>?) -> Unit)? = null

    /**
     * Toggled by onPause and onResume, and read when the delayed timeout check in onResume runs.
     */
    private var isPause: Boolean = false

    /**
     * Becomes true only once onSetupFinished succeeds; disconnect, failed setup or a caught
     * exception set it back to false, so later calls reconnect.
     */
    private var isConnected: Boolean = false

    /**
     * Started by handleErrorCode for code 10; runs on main because the sign-in UI needs the
     * activity, and its result is only logged, so the call that failed is not retried here.
     */
    private fun launchSignInFlow(activity: Activity) {
        LoggerImpl.i("[HiveIAP] OneStoreHelper RESULT_NEED_LOGIN, launchSignInFlow")
        CoroutineScope(mainDispatcher).launch {
            val gaaSignInClient = GaaSignInClient.getClient(activity)
            gaaSignInClient.launchSignInFlow(activity) { result -> logSignInResult(result) }
        }
    }

    private fun logSignInResult(result: SignInResult) {
        LoggerImpl.d("[HiveIAP] OneStoreHelper launchSignInFlow Result: ${result.code} (${result.message})")
    }

    /**
     * Started for code 11; it goes through the purchaseClient getter, so it builds a new client if
     * none is cached.
     */
    private fun launchUpdateOrInstallFlow(activity: Activity) {
        LoggerImpl.i("[HiveIAP] OneStoreHelper RESULT_NEED_UPDATE, launchUpdateOrInstallFlow")
        CoroutineScope(mainDispatcher).launch {
            purchaseClient.launchUpdateOrInstallFlow(activity) { result -> logUpdateOrInstallResult(result) }
        }
    }

    private fun logUpdateOrInstallResult(result: IapResult) {
        LoggerImpl.d("[HiveIAP] OneStoreHelper launchUpdateOrInstallFlow Result: ${result.responseCode} (${result.message})")
    }

    /**
     * Resumes with whatever storeCode the SDK passes, whatever the result code, so a failed lookup
     * yields that value, possibly null; the isActive guard stops a second resume or a resume after
     * cancellation.
     */
    suspend fun awaitGetStoreInfo(): String? = suspendCancellableCoroutine { cont ->
        CoroutineScope(mainDispatcher).launch {
            purchaseClient.getStoreInfoAsync(object : StoreInfoListener {
                override fun onStoreInfoResponse(result: IapResult, storeCode: String?) {
                    LoggerImpl.d("[HiveIAP] OneStoreHelper awaitGetStoreInfo Result: ${result.responseCode} (${result.message})")
                    if (cont.isActive) {
                        cont.resume(storeCode)
                    }
                }
            })
        }
    }

    /**
     * Resumes false on disconnect or failed setup, and true only after setup succeeds and the
     * store code has been fetched, so storeCode is already set when a caller sees true.
     */
    suspend fun awaitStartConnection(): Boolean = suspendCancellableCoroutine { cont ->
        LoggerImpl.i("[HiveIAP] OneStoreHelper awaitStartConnection")
        try {
            CoroutineScope(mainDispatcher).launch {
                purchaseClient.startConnection(object : PurchaseClientStateListener {
                    // This can also fire long after the continuation has resumed; the isActive
                    // guard makes the resume a no-op then, while the connection state is still
                    // reset.
                    override fun onServiceDisconnected() {
                        LoggerImpl.w("[HiveIAP] OneStoreHelper onServiceDisconnected")
                        isConnected = false
                        // Ending and nulling the client makes the next purchaseClient access build
                        // a new one.
                        clientInstance?.endConnection()
                        clientInstance = null
                        if (cont.isActive) {
                            cont.resume(false)
                        }
                    }

                    override fun onSetupFinished(iapResult: IapResult) {
                        LoggerImpl.d("[HiveIAP] OneStoreHelper setup Result: ${iapResult.responseCode} (${iapResult.message})")
                        // The setup callback cannot suspend, so the follow-up that awaits
                        // awaitGetStoreInfo runs in an IO coroutine.
                        CoroutineScope(ioDispatcher).launch {
                            if (!iapResult.isSuccess) {
                                LoggerImpl.e("[HiveIAP] OneStoreHelper connecting failed")
                                isConnected = false
                                handleErrorCode(activity, iapResult)
                                clientInstance?.endConnection()
                                clientInstance = null
                                if (cont.isActive) {
                                    cont.resume(false)
                                }
                                return@launch
                            }

                            // Set before the store code fetch, so a caller checking isConnected
                            // during that fetch skips reconnecting.
                            isConnected = true

                            val storeCode = awaitGetStoreInfo()
                            LoggerImpl.i("[HiveIAP] OneStoreHelper storeCode $storeCode")
                            // The qualifier is needed because the local val storeCode shadows the
                            // property.
                            this@OneStoreHelper.storeCode = storeCode

                            if (cont.isActive) {
                                cont.resume(true)
                            }
                        }
                    }

                })
            }
        } catch (e: Throwable) {
            // Resets the connection state in the same way as the failure paths above and reports
            // false.
            LoggerImpl.e("[HiveIAP] OneStoreHelper connecting exception : $e")

            isConnected = false
            clientInstance?.endConnection()
            clientInstance = null
            if (cont.isActive) {
                cont.resume(false)
            }
        }
    }

    /**
     * Written only by awaitStartConnection and readable inside the module; null until the first
     * successful connection.
     */
    internal var storeCode: String? = null
        private set

    /**
     * Reconnects first if needed and returns a code-2 result with a null list if that fails;
     * otherwise it resumes with the SDK's result and list, whether it succeeded or not.
     */
    suspend fun awaitQueryPurchases(
        productType: String
    ): Pair<IapResult, List<PurchaseData>?> = suspendCancellableCoroutine { cont ->
        LoggerImpl.i("[HiveIAP] OneStoreHelper queryPurchases")
        CoroutineScope(ioDispatcher).launch {

            if (!isConnected) {
                if (!awaitStartConnection()) {
                    LoggerImpl.e("[HiveIAP] OneStoreHelper queryPurchases reconnect failed")

                    val result = IapResult.newBuilder()
                        .setResponseCode(2)
                        .setMessage("OneStoreHelper queryPurchases reconnect failed")
                        .build()

                    if (cont.isActive) {
                        cont.resume(Pair(result, null))
                    }
                    return@launch
                }
            }

            // The SDK query is issued on main; the listener resumes the continuation directly.
            withContext(mainDispatcher) {
                purchaseClient.queryPurchasesAsync(
                    productType,
                    object : QueryPurchasesListener {
                        override fun onPurchasesResponse(
                            iapResult: IapResult,
                            purchases: List<PurchaseData>?
                        ) {
                            LoggerImpl.d("[HiveIAP] OneStoreHelper queryPurchases Result: ${iapResult.responseCode} (${iapResult.message})")

                            // Both branches resume with the same pair; a failure only adds the
                            // sign-in or update flow for codes 10 and 11.
                            if (iapResult.isFailure) {
                                handleErrorCode(activity, iapResult)
                                if (cont.isActive) {
                                    cont.resume(Pair(iapResult, purchases))
                                }
                            } else {
                                if (cont.isActive) {
                                    cont.resume(Pair(iapResult, purchases))
                                }
                            }
                        }
                    })
            }
        }
    }


    /**
     * Queries "inapp" purchases and consumes the first one whose productId matches; for example,
     * with owned [A, B], "B" consumes B and "C" returns a code-8 result whose message names C.
     */
    suspend fun awaitConsumePurchase(productId: String): Pair<IapResult, PurchaseData?> {
        return suspendCancellableCoroutine { cont ->
            LoggerImpl.i("[HiveIAP] OneStoreHelper awaitConsumePurchase: $productId")
            CoroutineScope(ioDispatcher).launch {
                // The query's result code is discarded; a failed query gives a null list, which is
                // handled the same as "not owned".
                val (_, inappProducts) = awaitQueryPurchases("inapp")
                val inappProduct = inappProducts?.firstOrNull { it.productId == productId }

                if (inappProduct != null) {
                    LoggerImpl.d("[HiveIAP] OneStoreHelper find PurchaseData inapp type: (${inappProduct.productId})\n    ${inappProduct.originalJson}")

                    withContext(mainDispatcher) {
                        val consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseData(inappProduct)
                            .build()

                        // Both outcomes resume with the SDK's result and purchase data; failure
                        // also passes through handleErrorCode.
                        purchaseClient.consumeAsync(consumeParams, object : ConsumeListener {
                            override fun onConsumeResponse(
                                iapResult: IapResult,
                                purchaseData: PurchaseData?
                            ) {
                                LoggerImpl.i("[HiveIAP] OneStoreHelper awaitConsumePurchase Result: ${iapResult.responseCode} (${iapResult.message})")

                                if (iapResult.isFailure) {
                                    handleErrorCode(activity, iapResult)
                                    if (cont.isActive) {
                                        cont.resume(Pair(iapResult, purchaseData))
                                    }
                                } else {
                                    if (cont.isActive) {
                                        cont.resume(Pair(iapResult, purchaseData))
                                    }
                                }
                            }
                        })
                    }
                } else {
                    // A code-8 result with no purchase data, built locally without calling the
                    // SDK.
                    val result = IapResult.newBuilder()
                        .setResponseCode(8)
                        .setMessage("OneStoreHelper awaitConsumePurchase item not owned: $productId")
                        .build()

                    if (cont.isActive) {
                        cont.resume(Pair(result, null))
                    }
                }
            }
        }
    }

    /**
     * Works like awaitConsumePurchase but queries the "subscription" type and acknowledges the
     * first purchase whose productId matches.
     */
    suspend fun awaitAcknowledgePurchase(productId: String): Pair<IapResult, PurchaseData?> {
        return suspendCancellableCoroutine { cont ->
            LoggerImpl.i("[HiveIAP] OneStoreHelper awaitAcknowledgePurchase: $productId")
            CoroutineScope(ioDispatcher).launch {
                // As in the consume path, the query's result code is ignored and a null list leads
                // to the code-8 branch.
                val (_, subscription) = awaitQueryPurchases("subscription")
                val subscriptionProduct =
                    subscription?.firstOrNull { it.productId == productId }

                if (subscriptionProduct != null) {
                    LoggerImpl.d("[HiveIAP] OneStoreHelper find PurchaseData subscription type: (${subscriptionProduct.productId})\n    ${subscriptionProduct.originalJson}")

                    withContext(mainDispatcher) {
                        val acknowledgeParams = AcknowledgeParams.newBuilder()
                            .setPurchaseData(subscriptionProduct)
                            .build()

                        // Both outcomes resume with the SDK's result and purchase data.
                        purchaseClient.acknowledgeAsync(
                            acknowledgeParams,
                            object : AcknowledgeListener {
                                override fun onAcknowledgeResponse(
                                    iapResult: IapResult,
                                    purchaseData: PurchaseData?
                                ) {
                                    LoggerImpl.i("[HiveIAP] OneStoreHelper awaitAcknowledgePurchase Result: ${iapResult.responseCode} (${iapResult.message})")

                                    if (iapResult.isFailure) {
                                        handleErrorCode(activity, iapResult)
                                        if (cont.isActive) {
                                            cont.resume(Pair(iapResult, purchaseData))
                                        }
                                    } else {
                                        if (cont.isActive) {
                                            cont.resume(Pair(iapResult, purchaseData))
                                        }
                                    }
                                }
                            }
                        )
                    }
                } else {
                    // Uses the same code 8 and the same message text as the consume path.
                    val result = IapResult.newBuilder()
                        .setResponseCode(8)
                        .setMessage("OneStoreHelper awaitConsumePurchase item not owned: $productId")
                        .build()

                    if (cont.isActive) {
                        cont.resume(Pair(result, null))
                    }
                }
            }
        }
    }

    /**
     * Only codes 10 and 11 act, and all other codes are ignored; every failure path in this class
     * calls it, so any failed call can start sign-in or update UI.
     */
    fun handleErrorCode(activity: Activity, iapResult: IapResult) {
        when (iapResult.responseCode) {
            // RESULT_NEED_LOGIN
            10 -> {
                launchSignInFlow(activity)
            }

            // RESULT_NEED_UPDATE
            11 -> {
                launchUpdateOrInstallFlow(activity)
            }
        }
    }

    /**
     * Ends and drops the client on main; isConnected and purchaseListener are left as they are.
     */
    fun onDestroy() {
        CoroutineScope(mainDispatcher).launch {
            clientInstance?.endConnection()
            clientInstance = null
        }
    }

    fun onPause() {
        isPause = true
    }

    /**
     * When returning from the purchase UI with a listener still pending, schedules a check for
     * 5000 ms later. For example, a result arriving at 2 s clears the listener, so the check does
     * nothing. With no result by 5 s, the check reports code 1009. A pause at 3 s makes the check
     * skip, and the next onResume schedules another one.
     */
    fun onResume() {
        isPause = false
        if (purchaseListener != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                if (!isPause) { // 다시 onPause 상태이면 타임아웃 콜백 호출 안함.
                    purchaseListener?.let { listener ->
                        val result = IapResult.newBuilder()
                            .setResponseCode(1009)
                            .setMessage("OneStoreHelper onResume purchase failed, timeout")
                            .build()
                        LoggerImpl.w("[HiveIAP] OneStoreHelper onResume purchase failed, timeout")
                        listener(result, null)
                        purchaseListener = null
                    }
                }
            }, 5000L)
        }
    }

    /**
     * Not suspending: it reports only through listener, on an IO thread if reconnecting fails and
     * on main in every other case.
     */
    fun purchaseFlow(
        activity: Activity,
        productDetail: ProductDetail,
        oldPurchase: PurchaseData?,
        payload: String?,
        gameUserId: String?,
        listener: (IapResult, List<PurchaseData>?) -> Unit
    ) {
        LoggerImpl.i("[HiveIAP] OneStoreHelper purchaseFlow: $productDetail\n    oldProductId: $oldPurchase")
        CoroutineScope(ioDispatcher).launch {
            if (!isConnected) {
                if (!awaitStartConnection()) {
                    LoggerImpl.e("[HiveIAP] OneStoreHelper purchaseFlow reconnect failed")
                    val result = IapResult.newBuilder()
                        .setResponseCode(2)
                        .setMessage("OneStoreHelper purchaseFlow reconnect failed")
                        .build()

                    // Runs on the IO coroutine's thread, unlike the other listener calls in this
                    // method.
                    listener(result, null)
                    return@launch
                }
            }

            val purchaseFlowParamsBuilder = PurchaseFlowParams.newBuilder()
            purchaseFlowParamsBuilder.setProductId(productDetail.productId)
            purchaseFlowParamsBuilder.setProductType(productDetail.type)
            purchaseFlowParamsBuilder.setProductName(productDetail.title)
            // Developer payload and game user ID are set only when they are non-null.
            payload?.also {
                purchaseFlowParamsBuilder.setDeveloperPayload(payload)
            }
            gameUserId?.also {
                purchaseFlowParamsBuilder.setGameUserId(gameUserId)
            }
            // An old purchase turns this into a subscription update that carries its purchase
            // token and proration mode 1.
            oldPurchase?.also {
                purchaseFlowParamsBuilder.setSubscriptionUpdateParams(
                    PurchaseFlowParams.SubscriptionUpdateParams.newBuilder()
                        .setOldPurchaseToken(it.purchaseToken)
                        .setProrationMode(1)
                        .build()
                )
            }

            val purchaseFlowParams = purchaseFlowParamsBuilder.build()

            withContext(mainDispatcher) {
                try {
                    // The returned result only says whether the flow started; the purchase outcome
                    // comes later through the client's update listener.
                    val result = purchaseClient.launchPurchaseFlow(activity, purchaseFlowParams)
                    LoggerImpl.d("HiveIAP] OneStoreHelper purchaseFlow launchPurchaseFlow Result: ${result.responseCode} (${result.message})")
                    if (result.isSuccess) {
                        // Stored so the update listener, or the onResume timeout, can deliver the
                        // final outcome.
                        purchaseListener = listener
                        // 결과는 구매 업데이트 리스너에서 전달
                    } else {
                        handleErrorCode(activity, result)
                        // 실패 시 바로 결과 보내줌.
                        listener(result, null)
                    }
                } catch (e: Throwable) {
                    LoggerImpl.e("[HiveIAP] OneStoreHelper purchaseFlow launchPurchaseFlow exception: $e")
                    // Code 3 is reported if launchPurchaseFlow throws.
                    val result = IapResult.newBuilder()
                        .setResponseCode(3)
                        .setMessage("OneStoreHelper purchaseFlow launchPurchaseFlow exception")
                        .build()
                    listener(result, null)
                }
            }
        }
    }

    /**
     * Returns null if reconnecting fails or the SDK call throws; otherwise it returns the SDK's
     * list on both success and failure, which can also be null. The SDK call runs on the caller's
     * dispatcher, since no context switch happens here.
     */
    suspend fun queryProductDetails(
        productList: ArrayList<String>,
        productType: String
    ): List<ProductDetail>? {
        LoggerImpl.i("[HiveIAP] OneStoreHelper queryProductDetails ProductType: ($productType)")

        if (!isConnected) {
            if (!awaitStartConnection()) {
                LoggerImpl.e("[HiveIAP] OneStoreHelper queryProductDetails reconnect failed")
                return null
            }
        }

        return suspendCancellableCoroutine { cont ->
            val querySkuParams = ProductDetailsParams.newBuilder()
                .setProductIdList(productList)
                .setProductType(productType)
                .build()
            // Catches exceptions thrown synchronously by queryProductDetailsAsync and resumes with
            // null.
            try {
                purchaseClient.queryProductDetailsAsync(
                    querySkuParams,
                    object : ProductDetailsListener {
                        override fun onProductDetailsResponse(
                            result: IapResult,
                            skuDetailList: List<ProductDetail>?
                        ) {
                            LoggerImpl.d("[HiveIAP] OneStoreHelper queryProductDetailsAsync Result: ${result.responseCode} (${result.message})")

                            if (result.isFailure) {
                                handleErrorCode(activity, result)
                                if (cont.isActive) {
                                    cont.resume(skuDetailList)
                                }
                            } else {
                                if (cont.isActive) {
                                    cont.resume(skuDetailList)
                                }
                            }
                        }
                    })

            } catch (e: Throwable) {
                LoggerImpl.e("[HiveIAP] OneStoreHelper queryProductDetailsAsync exception: $e")
                if (cont.isActive) {
                    cont.resume(null)
                }
            }
        }
    }
}
