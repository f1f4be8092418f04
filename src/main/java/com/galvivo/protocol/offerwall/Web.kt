package com.galvivo.protocol.offerwall

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Web : Offerwall() {
    lateinit var response: WebResponse
        private set

    override fun toCoreRequest(): Request {
        // The web endpoint is set before Offerwall serializes the body and returns the request.
        coreRequest.url = UrlManager.Offerwall.web
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Reading response before this line throws. A failed transport yields isSuccess false.
        this.response = WebResponse(coreResponse)
    }

    class WebResponse(coreResponse: Response) : OfferwallResponse(coreResponse)

    init {
        /**
         * Unlike Init and Reward, this sends no advertising id or ad-tracking flag. The keys from
         * addionalInfo through result are sent only by Web.
         */
        put(jsonBody, HiveKeys.KEY_oq_appid)
        put(jsonBody, HiveKeys.KEY_oq_did)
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
        put(jsonBody, HiveKeys.KEY_oq_addionalInfo)
        put(jsonBody, HiveKeys.KEY_oq_path)
        put(jsonBody, HiveKeys.KEY_oq_mcc)
        put(jsonBody, HiveKeys.KEY_oq_mnc)
        put(jsonBody, HiveKeys.KEY_oq_eventID)
        put(jsonBody, HiveKeys.KEY_oq_assetcode)
        put(jsonBody, HiveKeys.KEY_oq_assetamount)
        put(jsonBody, HiveKeys.KEY_oq_result)
    }
}
