/*
 * Calls the guest-login endpoint and exposes the reply as a JSON object tagged with type
 * "guest/auth", along with its authorization_code. The URL is set before the base class builds the
 * body, and response exists only after toResponse has run.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

internal class GuestLogin : SocialApi() {
    class GuestLoginResponse(coreResponse: Response): SocialApiResponse(coreResponse) {
        var jsonResponseData = JSONObject()
        var authorizationCode = ""
        init {
            // Replies whose error_code is 2300 are parsed too. isSuccess stays false for them, but
            // authorizationCode and jsonResponseData are still filled.
            if(isSuccess || errorCode == 2300){
                try{
                    jsonResponseData = contentJSONObject
                    if(jsonResponseData.has("type")){jsonResponseData.remove("type")}
                    jsonResponseData.put("type", "guest/auth")
                    // This is empty when authorization_code is missing.
                    authorizationCode = jsonResponseData.optString("authorization_code")
                }catch (e: Exception){
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: GuestLoginResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestLogin
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = GuestLoginResponse(coreResponse)
    }
}
