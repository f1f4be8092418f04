/*
 * Gates a market purchase on a server pre-purchase check. The suspend call sends the pre-purchase
 * JSON and waits for the reply. Only when the reply succeeds does it hand the product id, payload
 * and listener to the currently selected market.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import org.json.JSONObject

// Sends the pre-purchase request and starts the market purchase only if it succeeded.
internal suspend fun purchaseAfterPrePurchase(
    jsonPrePurchaseData: JSONObject,
    marketPid: String,
    iapPayload: String?,
    listener: IAPV4.IAPV4PurchaseListener
) {
    val r = IapV4Network.purchase(
        IapV4Network.REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE,
        jsonPrePurchaseData
    )

    if (r.response.isSuccess) {
        (IapV4Impl.markets[IapV4Impl.selectedMarket] as BaseMarketAPI).purchase(
            marketPid,
            iapPayload,
            listener
        )
    } else {
        // On failure the market is never called. The server's result code and message go into both
        // the warning log and the listener's failed result, which carries no receipt.
        val message =
            "[HiveIAP] Purchase pre-purchase response failed(${r.response.iapV4Result}): ${r.response.iapV4ResultMsg}"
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
