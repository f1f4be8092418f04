package com.galvivo.protocol.profileapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class UploadFile : ProfileApi() {

    lateinit var response: UploadFileResponse
        private set

    init {
        put(jsonBody, HiveKeys.KEY_appid)
        put(jsonBody, HiveKeys.KEY_player_id)

        put(jsonBody, HiveKeys.KEY_did)
        put(jsonBody, HiveKeys.KEY_sdk_version)
        put(jsonBody, HiveKeys.KEY_os_version)
        put(jsonBody, HiveKeys.KEY_os_api_level)
        put(jsonBody, HiveKeys.KEY_os)
        put(jsonBody, HiveKeys.KEY_device_model)
        put(jsonBody, HiveKeys.KEY_country)
        put(jsonBody, HiveKeys.KEY_game_language)

        put(jsonBody, HiveKeys.KEY_idp_id)
        put(jsonBody, HiveKeys.KEY_profile_name)
        put(jsonBody, HiveKeys.KEY_image_data)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ProfileApi.uploadFile
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UploadFileResponse(coreResponse)
    }

    class UploadFileResponse(coreResponse: Response) : ProfileApiResponse(coreResponse) {
    }
}
