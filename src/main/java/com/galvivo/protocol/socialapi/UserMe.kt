/*
 * Fetches the current user from the userMe endpoint and fills UserMeResponse from the reply when
 * error_code is 0. toCoreRequest sets the URL before the base class encodes jsonBody by
 * requestType, and response can be read only after toResponse has built it.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class UserMe(): SocialApi(){

    class UserMeResponse(coreResponse: Response): SocialApiResponse(coreResponse){
        var uid = ""
        var id = ""
        var name = ""
        var email = ""
        var fbid = ""
        var picture = ""
        var country = ""
        var birthday = ""
        var gender = ""
        var comment = ""
        var isTestAccount = false
        var cached = false

        init{
            // On a nonzero error_code, every field keeps its default: empty strings and false
            // flags.
            if(isSuccess) {
                try{
                    uid = contentJSONObject.optString("")
                    id = contentJSONObject.optString("")
                    name = contentJSONObject.optString("")
                    email = contentJSONObject.optString("")
                    fbid = contentJSONObject.optString("")
                    picture = contentJSONObject.optString("")
                    country = contentJSONObject.optString("")
                    birthday = contentJSONObject.optString("")
                    gender = contentJSONObject.optString("")
                    comment = contentJSONObject.optString("")
                    // Any nonzero integer counts as a test account here, while UserEx accepts only
                    // 1.
                    isTestAccount = (contentJSONObject.optInt("") !=0)
                    cached = contentJSONObject.optBoolean("")
                }
                catch(e: Exception){
                    Logger.protocolLog("$e" , Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: UserMeResponse
         private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.userMe
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = UserMeResponse(coreResponse)
    }


}
