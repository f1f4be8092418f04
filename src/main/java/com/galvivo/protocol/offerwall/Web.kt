/*
 * Prepares the offerwall web request. Construction puts twenty keys into jsonBody, and
 * toCoreRequest sets the web URL before Offerwall adds the common fields and encodes the body.
 * toResponse stores a WebResponse, and as with the other offerwall requests, the response property
 * can be read only after toResponse.
 */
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
        coreRequest.url = UrlManager.Offerwall.web
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = WebResponse(coreResponse)
    }

    class WebResponse(coreResponse: Response) : OfferwallResponse(coreResponse)

    init {
        /**
         * Unlike the init and reward requests, this one sends no advertising-id or ad-tracking
         * keys.
         */
        jsonBody.put(HiveKeys.KEY_oq_appid)
        jsonBody.put(HiveKeys.KEY_oq_did)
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
        /**
         * From here on the keys are ones that neither the init nor the reward request sends.
         */
        jsonBody.put(HiveKeys.KEY_oq_addionalInfo)
        jsonBody.put(HiveKeys.KEY_oq_path)
        jsonBody.put(HiveKeys.KEY_oq_mcc)
        jsonBody.put(HiveKeys.KEY_oq_mnc)
        jsonBody.put(HiveKeys.KEY_oq_eventID)
        jsonBody.put(HiveKeys.KEY_oq_assetcode)
        jsonBody.put(HiveKeys.KEY_oq_assetamount)
        jsonBody.put(HiveKeys.KEY_oq_result)
    }
}
