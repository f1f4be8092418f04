/*
 * Posts the addSetInfo provision request, which carries the agreement, device and download keys
 * along with player, server and SDK identifiers. Construction hands those keys to jsonBody.
 * toCoreRequest sets only the URL before the Provision base class builds the request. toResponse
 * wraps the reply in a ProvisionResponse subclass that adds no fields.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * 동의 설정 로그 전송 API
 */
class AddSetInfo : Provision() {
    lateinit var response: AddSetInfoResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_agreement)
        jsonBody.put(HiveKeys.KEY_device)
        jsonBody.put(HiveKeys.KEY_download)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.addSetInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Set after super.toResponse, so the base class has handled the reply first.
        response = AddSetInfoResponse(coreResponse)
    }

    class AddSetInfoResponse(coreResponse: Response) : ProvisionResponse(coreResponse)
}
