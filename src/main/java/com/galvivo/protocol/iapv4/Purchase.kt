/*
 * Describes the purchase call, which sends the receipt, price, currency, request type, request
 * time and purchase vid. On a successful reply, PurchaseResponse extracts the payload and the
 * detail code.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Purchase : IapV4() {

    lateinit var response: PurchaseResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_hiveiap_receipt)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_request_type)
        jsonBody.put(HiveKeys.KEY_request_time_ms)
        jsonBody.put(HiveKeys.KEY_purchase_vid)
    }

    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.IapV4.purchase

        return super.toCoreRequest()
    }

    class PurchaseResponse(coreResponse: Response) : IapV4.IapV4Response(coreResponse) {
        var iapPayload = ""
        var detailCode = -1

        init {
            // On a failed call, iapPayload stays empty and detailCode stays -1.
            if (isSuccess) {
                try {
                    iapPayload = contentJSONObject.optString("iap_payload")
                    // optInt gives 0 when hiveiap_info exists without detail_code; -1 is kept only
                    // when hiveiap_info is missing or is not an object.
                    detailCode = contentJSONObject.optJSONObject("hiveiap_info")?.optInt("detail_code") ?: -1

                } catch (e : Throwable) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // A parse exception turns the response into a failure by overwriting the base
                    // result code and message.
                    iapV4Result = -1
                    iapV4ResultMsg = "[Exception] $e"
                }
            }
        }
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = PurchaseResponse(coreResponse)
    }
}
