/*
 * Request for the chinaVerifyRealName endpoint that sends appid, player_id, realname, id_no and
 * game_language; its response also reads a token and a phone-verified flag from the decrypted data
 * object.
 */
package com.galvivo.protocol.chinaapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class ChinaVerifyRealName() : ChinaApi() {
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_realname)
        jsonBody.put(HiveKeys.KEY_id_no)
        jsonBody.put(HiveKeys.KEY_game_language)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ChinaApi.chinaVerifyRealName
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ChinaVerifyRealNameResponse(coreResponse)
    }

    /**
     * Set only by toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: ChinaVerifyRealNameResponse
        private set

    class ChinaVerifyRealNameResponse(coreResponse: Response) :
        ChinaApiResponse(coreResponse) {
        var token: String = ""
        var isPhoneVerified: Boolean = false

        /**
         * Runs after ChinaApiResponse's init, so isSuccess already reflects result_code; on
         * failure token stays empty and isPhoneVerified false.
         */
        init {
            if (isSuccess) {
                try {
                    // A missing data object keeps both defaults; an absent token reads as an empty
                    // string and an absent flag as false.
                    contentJSONObject.optJSONObject("data")?.also {
                        token = it.optString("token")
                        isPhoneVerified = it.optBoolean("is_phone_verified")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Even with result_code 0, this makes isSuccess false.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
