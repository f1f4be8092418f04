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
        // The endpoint must be assigned before Offerwall serializes the body and returns the
        // request.
        coreRequest.url = UrlManager.Offerwall.init
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        // Offerwall.toResponse does nothing, so all parsing happens in the InitResponse
        // constructor.
        super.toResponse(coreResponse)
        this.response = InitResponse(coreResponse)
    }

    class InitResponse(coreResponse: Response) : OfferwallResponse(coreResponse)

    init {
        /**
         * Fields are added once, at construction, ahead of serialization in toCoreRequest.
         */
        put(jsonBody, HiveKeys.KEY_oq_appid)
        put(jsonBody, HiveKeys.KEY_oq_did)
        put(jsonBody, HiveKeys.KEY_oq_advertising_id)
        put(jsonBody, HiveKeys.KEY_oq_is_limit_ad_tracking)
        put(jsonBody, HiveKeys.KEY_oq_uid)
        put(jsonBody, HiveKeys.KEY_oq_vid)
        put(jsonBody, HiveKeys.KEY_oq_mac)
        put(jsonBody, HiveKeys.KEY_oq_devicetype)
        put(jsonBody, HiveKeys.KEY_oq_lan)
        put(jsonBody, HiveKeys.KEY_oq_con)
        put(jsonBody, HiveKeys.KEY_oq_osver)
        put(jsonBody, HiveKeys.KEY_oq_libver)
        put(jsonBody, HiveKeys.KEY_oq_appver)
        put(jsonBody, HiveKeys.KEY_oq_appvercode)
    }
}
