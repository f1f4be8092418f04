/*
 * Requests provision info and applies any mirror URL it returns. Construction hands app, device,
 * advertising, locale, time and agreement keys to jsonBody. toCoreRequest sets the getInfo URL,
 * and toResponse builds GetInfoResponse after the base handling.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * 하이브 정보 요청 API
 */
class GetInfo : Provision() {
    lateinit var response: GetInfoResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_advertising_id)
        jsonBody.put(HiveKeys.KEY_android_id)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_agreement)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getInfo
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetInfoResponse(coreResponse)
    }

    class GetInfoResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        init {
            // This response does not check isSuccess and has no try/catch. A data.mirror object,
            // when present, is passed to UrlManager.setMirrorUrl as a side effect of construction,
            // and a missing data or mirror key changes nothing.
            contentJSONObject.optJSONObject("data")?.let {
                it.optJSONObject("mirror")?.let { jsonMirrorURL ->
                    UrlManager.setMirrorUrl(jsonMirrorURL)
                }
            }
        }
    }
}
