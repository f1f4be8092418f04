/*
 * Logs in with a platform uid and token alongside country, language, vid and session key, and
 * reads back the account vid, session key, authorization code and a url. The URL is set before the
 * parent builds the request, and response exists only once toResponse has run.
 */
package com.galvivo.protocol.logincenter

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Login : LoginCenter() {

    class LoginResponse(coreResponse: Response) : LoginCenterResponse(coreResponse) {
        /**
         * Declared above init so the parsed values are not overwritten by these defaults
         * afterwards.
         */
        var accountVid: String = ""
        var accountSessionkey: String = ""
        var authorizationCode:String = ""
        var url:String = ""

        init {
            // Runs whether or not the reply succeeded; optString gives an empty string for any
            // missing key, so empty values alone do not show that the call failed.
            try {
                accountVid =  contentJSONObject.optString("vid")
                accountSessionkey = contentJSONObject.optString("sessionkey")
                authorizationCode = contentJSONObject.optString("authorization_code")
                url = contentJSONObject.optString("url")
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                errno = -1
                error = "[Exception] $e"
            }
        }
    }
    lateinit var response: LoginResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_sessionkey)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_token)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.LoginCenter.login
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = LoginResponse(coreResponse)
    }
}
