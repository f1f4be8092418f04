// Stand-in for Huawei's in-app purchase kit (HMS, not served by any registry): requests, results
// and records with the members the purchase code reads.
package com.huawei.hms.iap.entity

import com.huawei.hms.iap.Status
import org.json.JSONObject

object OrderStatusCode {
    const val ORDER_STATE_SUCCESS = 0
    const val ORDER_HWID_NOT_LOGIN = 60050
    const val ORDER_HMS_NOT_SUPPORT = 60053
}

class IsEnvReadyResult(val accountFlag: Int, val carrierId: String?, val country: String?)

class ProductInfoReq {
    var priceType: Int = 0
    var productIds: List<String> = emptyList()
}

class ProductInfoResult(val productInfoList: List<ProductInfo>)

class OwnedPurchasesReq {
    var priceType: Int = 0
    var continuationToken: String? = null
}

class OwnedPurchasesResult(
    val itemList: List<String>,
    val inAppPurchaseDataList: List<String>?,
    val inAppSignature: List<String>,
    val continuationToken: String?,
)

class ConsumeOwnedPurchaseReq {
    var purchaseToken: String? = null
}

class ConsumeOwnedPurchaseResult(val returnCode: Int, val errMsg: String?, val status: Status?)

class PurchaseIntentReq {
    var productId: String = ""
    var priceType: Int = 0
    var developerPayload: String? = null
}

class PurchaseIntentResult(val status: Status)

class PurchaseResultInfo(val returnCode: Int, var errMsg: String) {
    var inAppPurchaseData: String = ""
    var inAppDataSignature: String = ""
}

class ProductInfo {
    var productId: String = ""
    var priceType: Int = 0
    var price: String = ""
    var microsPrice: Long = 0
    var originalLocalPrice: String = ""
    var originalMicroPrice: Long = 0
    var currency: String = ""
    var productName: String = ""
    var productDesc: String = ""
    var subPeriod: String = ""
    var subSpecialPrice: String = ""
    var subSpecialPriceMicros: Long = 0
    var subSpecialPeriod: String = ""
    var subSpecialPeriodCycles: Int = 0
    var subFreeTrialPeriod: String = ""
    var subGroupId: String = ""
    var subGroupTitle: String = ""
    var subProductLevel: Int = 0
}

/**
 * Only purchaseToken is parsed, and a missing key gives an empty string; the HMS class also
 * exposes the purchase's other fields, such as the product id and the purchase state.
 */
class InAppPurchaseData(json: String) {
    val purchaseToken: String = JSONObject(json).optString("purchaseToken")
}
