/*
 * Sends the same twelve keys as Disconnect to the getIdpUid URL and parses the reply into
 * GetIdpUidResponse. Its only field is the "data" array, kept whole rather than split into named
 * values as the other responses here do.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

/**
 * Auth API
 */
class GetIdpUid: AuthV4() {

    /** @see AuthV4.AuthV4Response */
    class GetIdpUidResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        /**
         * Null when the call fails, when "data" is missing, or when "data" is not an array, since
         * optJSONArray returns null in those cases.
         */
        var data: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    // No per-element parsing happens here, so callers read the entries from the
                    // JSONArray themselves.
                    data = contentJSONObject.optJSONArray("data")
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // A thrown exception leaves data null and replaces the result with -1 and the
                    // exception text.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    /** @see GetIdpUidResponse */
    lateinit var response: GetIdpUidResponse
        private set

    init {
        jsonBody.apply {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_did)
            put(HiveKeys.KEY_sdk_version)
            put(HiveKeys.KEY_os_version)
            put(HiveKeys.KEY_os_api_level)
            put(HiveKeys.KEY_os)
            put(HiveKeys.KEY_device_model)
            put(HiveKeys.KEY_country)
            put(HiveKeys.KEY_game_language)
            put(HiveKeys.KEY_player_id)
            put(HiveKeys.KEY_idp_user_id)
            put(HiveKeys.KEY_idp_id)
        }
    }

    /** Convert the Protocol Class to Core.Request Class */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.getIdpUid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // The base handling runs first, then the wrapper is built from the same coreResponse.
        response = GetIdpUidResponse(coreResponse)
    }
}
