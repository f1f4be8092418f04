/*
 * Works like the one-time purchase gate, but for subscriptions. Once the server accepts the
 * pre-purchase request, the whole purchase param object is passed to the selected market's
 * subscription purchase, not just a product id and payload.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject

// Sends the pre-purchase request and starts the market subscription purchase only if it succeeded.
internal suspend fun purchaseSubscriptionAfterPrePurchase(
    jsonPrePurchaseData: JSONObject,
    param: IAPV4.IAPV4PurchaseParam,
    listener: IAPV4.IAPV4PurchaseListener
) {
    val r = IapV4Network.purchase(
        IapV4Network.REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE, jsonPrePurchaseData
    )

    if (r.response.isSuccess) {
        (IapV4Impl.markets[IapV4Impl.selectedMarket] as BaseMarketAPI).purchaseSubscription(
            param, listener
        )
    } else {
        // When the pre-purchase is rejected, the listener gets an IAPV4ResponseError result with
        // the server's code and message, and no receipt.
        val message =
            """[HiveIAP] PurchaseSubscription pre-purchase response failed(${r.response.iapV4Result}): ${r.response.iapV4ResultMsg}"""
        LoggerImpl.w(message)
        IapV4Impl.onPurchaseFinish(
            ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.IAPV4ResponseError,
                message
            ), null, listener
        )
    }
}
