/*
 * Requests a key from the social guest-key endpoint. When the reply has both public_key and
 * signature, it exposes that reply object tagged with type "guest/create". toCoreRequest sets the
 * URL before the base class builds headers and body, and response is lateinit, so it can be read
 * only after toResponse has run.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class GuestKey(): SocialApi(){

    class GuestKeyResponse(coreResponse: Response): SocialApiResponse(coreResponse){
        var jsonResponseData = JSONObject()
        init{
            // This runs whether or not error_code was 0. A reply lacking either field leaves
            // jsonResponseData as an empty object.
            if(contentJSONObject.has("public_key") && contentJSONObject.has("signature")) {
                try{
                    jsonResponseData = contentJSONObject
                    if(jsonResponseData.has("type")){
                        jsonResponseData.remove("type")
                    }
                    // Any type sent by the server is discarded in favour of this fixed value.
                    jsonResponseData.put("type", "guest/create")
                }
                catch(e: Exception){
                    Logger.protocolLog("$e" , Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: GuestKeyResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestKey
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = GuestKeyResponse(coreResponse)
    }

}
