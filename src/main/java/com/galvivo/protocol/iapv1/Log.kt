/*
 * Builds the IAP v1 log request. It adds the market, device-identifier, uid, libver, did and vid
 * fields after the common IapV1 fields. The field list matches Verify except for the extra vid.
 * toCoreRequest sets the log URL before IapV1 serializes the body, and toResponse stores a
 * LogResponse.
 */
package com.galvivo.protocol.iapv1

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Log : IapV1() {
    /**
     * Assigned only in toResponse, so reading it earlier throws.
     */
    lateinit var response: LogResponse
        private set

    class LogResponse(coreResponse: Response) :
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
        jsonBody!!.put(HiveKeys.KEY_vid)
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.IapV1.log
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = LogResponse(coreResponse)
    }

}
