/*
 * Builds the sign-in request for a stored player. The init block fills the JSON body from
 * HiveKeys, toCoreRequest points it at the sign-in-player URL, and toResponse parses the reply
 * into response. Parsing a successful reply also writes the under-13 age gate flag into the shared
 * Configuration, so it changes global state as well as the response object.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

/**
 * Signs in a stored player with its player token (Authorization header).
 */
internal class SignInPlayer : AuthV4() {

    /**
     * These puts run once, at construction, with no value given here; the put extension supplies
     * each value for its key.
     */
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_agreement)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.signInPlayer
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = SignInPlayerResponse(coreResponse)
    }

    /**
     * Set only by toResponse, so reading it before the request has been answered throws.
     */
    lateinit var response: SignInPlayerResponse
        private set

    internal class SignInPlayerResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var authorizationCode = ""
        /** The providers of the player: [{player_id, idp_id, idp_user_id}]. */
        var data: JSONArray? = null

        /**
         * Fields are read only on success, so a failed answer leaves the code empty and data null;
         * an exception here rewrites resultCode to -1 and puts the exception in resultMsg.
         */
        init {
            if (isSuccess) {
                try {
                    data = contentJSONObject.optJSONArray("data")
                    // A missing policy object or key gives false, so the flag is cleared when the
                    // server leaves it out.
                    Configuration.ageGateU13 = contentJSONObject.optJSONObject("policy")?.optBoolean("age_gate_u13", false) ?: false
                    authorizationCode = contentJSONObject.optString("authorization_code")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
