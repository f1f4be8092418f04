/*
 * Posts the agreementDetermineBasePlayer provision request with app, player, device and agreement
 * keys. Its response reuses GetAgreementResponse, so the reply is parsed the same way:
 * hive_country, the terms review_url, and the agreement and maintenance arrays from the data
 * object.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * 동의 여부 판별 API
 */
class AgreementDetermineBasePlayer : Provision() {
    lateinit var response: AgreementDetermineBasePlayerResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_agreement)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.agreementDetermineBasePlayer
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AgreementDetermineBasePlayerResponse(coreResponse)
    }

    /**
     * Inheriting works only because GetAgreementResponse is declared open.
     */
    class AgreementDetermineBasePlayerResponse(coreResponse: Response) : GetAgreement.GetAgreementResponse(coreResponse)
}
