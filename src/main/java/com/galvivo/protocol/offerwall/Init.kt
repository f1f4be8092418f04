/*
 * Prepares the offerwall init request. The init block puts fourteen keys into jsonBody, and
 * toCoreRequest sets the init URL before Offerwall adds the common fields and encodes the body.
 * toResponse parses the reply into an InitResponse, exposed through response.
 */
package com.galvivo.protocol.offerwall

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Init : Offerwall() {
    lateinit var response: InitResponse
        private set

    override fun toCoreRequest(): Request {
        // This must come before super.toCoreRequest, so the URL is already on coreRequest when
        // Offerwall serializes jsonBody and passes the request on.
        coreRequest.url = UrlManager.Offerwall.init
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = InitResponse(coreResponse)
    }

    class InitResponse(coreResponse: Response) : OfferwallResponse(coreResponse)

    init {
        jsonBody.put(HiveKeys.KEY_oq_appid)
        jsonBody.put(HiveKeys.KEY_oq_did)
        jsonBody.put(HiveKeys.KEY_oq_advertising_id)
        jsonBody.put(HiveKeys.KEY_oq_is_limit_ad_tracking)
        jsonBody.put(HiveKeys.KEY_oq_uid)
        jsonBody.put(HiveKeys.KEY_oq_vid)
        jsonBody.put(HiveKeys.KEY_oq_mac)
        jsonBody.put(HiveKeys.KEY_oq_devicetype)
        jsonBody.put(HiveKeys.KEY_oq_lan)
        jsonBody.put(HiveKeys.KEY_oq_con)
        jsonBody.put(HiveKeys.KEY_oq_osver)
        jsonBody.put(HiveKeys.KEY_oq_libver)
        jsonBody.put(HiveKeys.KEY_oq_appver)
        jsonBody.put(HiveKeys.KEY_oq_appvercode)
    }
}
