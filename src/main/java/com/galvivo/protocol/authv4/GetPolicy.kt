/*
 * Sends the getPolicy request with app id, player id, policy type and hive country. On success,
 * GetPolicyResponse copies player_id, idp_user_id, is_policy and url out of the "data" object.
 * When "data" is absent the strings stay "" and isPolicy stays false.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

/**
 * Auth API
 */
class GetPolicy: AuthV4() {

    /** @see AuthV4.AuthV4Response */
    class GetPolicyResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        var playerId = ""
        var idpUserId = ""
        /**
         * False both when the server says false and when "is_policy" is missing, because
         * optBoolean defaults to false, so the two cases look the same here.
         */
        var isPolicy = false
        var url = ""
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    // A missing or non-object "data" makes optJSONObject return null, so none of
                    // the four fields change.
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        playerId    = optString("player_id")
                        idpUserId   = optString("idp_user_id")
                        isPolicy    = optBoolean("is_policy")
                        url         = optString("url")                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    resultCode = -1
                    // Replaces the server's result with -1 and the exception text; fields read
                    // before the throw keep their values.
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    /** @see GetPolicyResponse */
    lateinit var response: GetPolicyResponse
        private set

    init {
        jsonBody.apply {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_player_id)
            // Unlike most requests here, this body has no did key.
            put(HiveKeys.KEY_policy_type)
            put(HiveKeys.KEY_hive_country)
        }
    }

    /** Convert the Protocol Class to Core.Request Class */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.getPolicy
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetPolicyResponse(coreResponse)
    }
}
