/*
 * Builds the IAP v1 verify request. It adds the market, mac, udid, androidid, uid, libver and did
 * fields after the common IapV1 fields. toCoreRequest sets the verify URL before IapV1 serializes
 * the body as UTF-8. toResponse parses the reply into VerifyResponse.
 */
package com.galvivo.protocol.iapv1

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Verify : IapV1() {
    /**
     * Assigned only in toResponse, so reading it earlier throws.
     */
    lateinit var response: VerifyResponse
        private set

    class VerifyResponse(coreResponse: Response) :
        IapV1Response(coreResponse) {

    }

    init {
        jsonBody!!.put(HiveKeys.KEY_market)
        jsonBody!!.put(HiveKeys.KEY_mac)
        jsonBody!!.put(HiveKeys.KEY_udid)
        jsonBody!!.put(HiveKeys.KEY_androidid)
        jsonBody!!.put(HiveKeys.KEY_uid)
        jsonBody!!.put(HiveKeys.KEY_libver)
        jsonBody!!.put(HiveKeys.KEY_did)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV1.verify
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = VerifyResponse(coreResponse)
    }
}
