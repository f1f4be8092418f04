// Stand-in for Huawei's in-app purchase kit (HMS, not served by any registry). There are no HMS
// core services on this device: every request fails, so nothing is ever paid or owned.
package com.huawei.hms.iap

import android.app.Activity
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.IsEnvReadyResult
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.entity.PurchaseResultInfo

object Iap {
    @JvmStatic fun getIapClient(activity: Activity): IapClient = IapClient()
}

class Status(val statusCode: Int, val statusMessage: String) {
    /**
     * This is always false, and startResolutionForResult does nothing. In HMS, some failures carry
     * a resolution that can be started.
     */
    fun hasResolution() = false
    fun startResolutionForResult(activity: Activity, requestCode: Int) {}
    override fun toString() = "Status{statusCode=$statusCode, statusMessage=$statusMessage}"
}

class IapApiException(val status: Status) : Exception(status.statusMessage) {
    val statusCode: Int get() = status.statusCode
}

class IapClient internal constructor() {
    object PriceType {
        const val IN_APP_CONSUMABLE = 0
        const val IN_APP_NONCONSUMABLE = 1
        const val IN_APP_SUBSCRIPTION = 2
    }

    private fun <T> noServices(): Task<T> =
        Task.failed(IapApiException(Status(OrderStatusCode.ORDER_HMS_NOT_SUPPORT, "HMS core not installed")))

    fun isEnvReady(): Task<IsEnvReadyResult> = noServices()
    fun obtainProductInfo(req: ProductInfoReq): Task<ProductInfoResult> = noServices()
    fun obtainOwnedPurchases(req: OwnedPurchasesReq): Task<OwnedPurchasesResult> = noServices()
    fun consumeOwnedPurchase(req: ConsumeOwnedPurchaseReq): Task<ConsumeOwnedPurchaseResult> = noServices()
    fun createPurchaseIntent(req: PurchaseIntentReq): Task<PurchaseIntentResult> = noServices()

    /**
     * The data is ignored, and the result is always "HMS core not installed". HMS parses the
     * purchase result from the intent.
     */
    fun parsePurchaseResultInfoFromIntent(data: Intent?) =
        PurchaseResultInfo(OrderStatusCode.ORDER_HMS_NOT_SUPPORT, "HMS core not installed")
}
