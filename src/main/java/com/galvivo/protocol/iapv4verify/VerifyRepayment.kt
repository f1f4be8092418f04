/*
 * Sends a repayment verification. It adds receipt, price, currency, request and refund fields to
 * the shared verification body, points the request at its own URL, and wraps the reply in the
 * common verification response.
 */
package com.galvivo.protocol.iapv4verify

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class VerifyRepayment : IapV4Verify() {

    class VerifyRepaymentResponse(coreResponse: Response) : IapV4VerifyResponse(coreResponse)

    lateinit var response: VerifyRepaymentResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_hiveiap_receipt)
        jsonBody.put(HiveKeys.KEY_price)
        jsonBody.put(HiveKeys.KEY_currency)
        jsonBody.put(HiveKeys.KEY_request_type)
        jsonBody.put(HiveKeys.KEY_receipt_level)
        jsonBody.put(HiveKeys.KEY_request_time_ms)
        jsonBody.put(HiveKeys.KEY_refund_idx)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV4Verify.verifyRepayment
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Reading response before this runs throws, because it is lateinit.
        response = VerifyRepaymentResponse(coreResponse)
    }
}
