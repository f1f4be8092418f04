/*
 * Request for the chinaVerifyPhoneConfirm endpoint that sends auth_code, phone_number and
 * game_language through ChinaApi's signing and encryption.
 */
package com.galvivo.protocol.chinaapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class ChinaVerifyPhoneConfirm() : ChinaApi() {
    init {
        jsonBody.put(HiveKeys.KEY_auth_code)
        jsonBody.put(HiveKeys.KEY_phone_number)
        jsonBody.put(HiveKeys.KEY_game_language)
    }

    override fun toCoreRequest(): Request {
        // The URL must be on coreRequest before delegating to ChinaApi, which finishes and returns
        // the request.
        coreRequest.url = UrlManager.ChinaApi.chinaVerifyPhoneConfirm
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ChinaVerifyPhoneConfirmResponse(coreResponse)
    }

    /**
     * Set only by toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: ChinaVerifyPhoneConfirmResponse
        private set

    class ChinaVerifyPhoneConfirmResponse(coreResponse: Response) :
        ChinaApiResponse(coreResponse)
}
