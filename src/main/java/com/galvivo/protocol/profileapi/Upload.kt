/*
 * Sends the player's profile_img and profile_name, with device, locale and identity-provider
 * entries, to the profile upload URL. ProfileApi handles signing and encryption. The response
 * carries only the shared result_code and result_msg.
 */
package com.galvivo.protocol.profileapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class Upload : ProfileApi() {

    /**
     * Assigned only in toResponse, so reading it before a reply has been parsed throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: UploadResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)

        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)

        jsonBody.put(HiveKeys.KEY_idp_id)
        jsonBody.put(HiveKeys.KEY_profile_img)
        jsonBody.put(HiveKeys.KEY_profile_name)
    }

    override fun toCoreRequest(): Request {
        // The URL must be set before super.toCoreRequest, which builds the encrypted request.
        coreRequest.url = UrlManager.ProfileApi.upload
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UploadResponse(coreResponse)
    }

    class UploadResponse(coreResponse: Response) : ProfileApiResponse(coreResponse) {
    }
}
