/*
 * Posts the addDownload provision request. The init block hands app, version, locale, device, OS,
 * referrer and certification keys to jsonBody. toCoreRequest sets only the addDownload URL and
 * sets no body here before deferring to the Provision base class. toResponse wraps the reply in
 * AddDownloadResponse.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * 마켓 설치 로그 전송 API
 */
class AddDownload : Provision() {
    lateinit var response: AddDownloadResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_app_version_display)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_referrer)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.addDownload
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // Assigned only after the base handling, so response stays uninitialized and throws on
        // access until a reply has been delivered.
        response = AddDownloadResponse(coreResponse)
    }

    /**
     * This type adds no fields, so callers read only what ProvisionResponse exposes, such as its
     * success flag.
     */
    class AddDownloadResponse(coreResponse: Response) : ProvisionResponse(coreResponse)
}
