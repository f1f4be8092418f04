/*
 * Performs a guest login with country, language and the current vid and session key, then reads
 * the guest vid, session key and authorization code from the reply.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class GuestLogin : LoginCenter() {

    class GuestLoginResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        /**
         * These initializers sit above init; placed below it, they would run afterwards and reset
         * the parsed values to empty.
         */
        var guestVid: String = ""
        var guestSessionkey: String = ""
        var authorizationCode:String = ""
        init {
            // Unlike the uid and vid lookups, parsing is not gated on isSuccess, so a failed reply
            // leaves absent fields as the empty strings optString returns.
            try {
                guestVid =  contentJSONObject.optString("vid")
                guestSessionkey = contentJSONObject.optString("sessionkey")
                authorizationCode = contentJSONObject.optString("authorization_code")
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }
        }
    }
    lateinit var response: GuestLoginResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_sessionkey)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.guestLogin
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestLoginResponse(coreResponse)
    }
}
