/*
 * Fetches a user from the userV2 endpoint at the path given by subPath, sending a body prepared
 * with HiveKeys.KEY_cookies, and copies the reply's profile fields into UserExResponse. The fields
 * are filled only when error_code is 0; otherwise they keep their defaults.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class UserEx: SocialApi(){

    class UserExResponse(coreResponse: Response): SocialApiResponse(coreResponse){
        var type = ""
        var uid = ""
        var id = ""
        var name = ""
        var country = ""
        var picture = ""
        var comment = ""
        var cached = false
        var isTestAccount = false

        init{
            if(isSuccess) {
                try{
                    // optString yields "" for any missing key, so absent fields read as empty
                    // rather than failing.
                    type = contentJSONObject.optString("type")
                    uid = contentJSONObject.optString("uid")
                    id = contentJSONObject.optString("id")
                    name = contentJSONObject.optString("name")
                    country = contentJSONObject.optString("country")
                    picture = contentJSONObject.optString("picture")
                    comment = contentJSONObject.optString("comment")
                    cached = contentJSONObject.optBoolean("cached")
                    // Only exactly 1 sets this; 0, 2 or a missing key leave it false.
                    isTestAccount = contentJSONObject.optInt("is_test_account") == 1
                }
                catch(e: Exception){
                    Logger.protocolLog("$e" , Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }

    init{
        jsonBody.put(HiveKeys.KEY_cookies)
    }
    lateinit var response: UserExResponse
        private set

    override fun toCoreRequest(): Request {
        // A blank subPath still yields the userV2 URL followed by a slash.
        coreRequest.url = UrlManager.SocialApi.userV2 + "/" + subPath
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = UserExResponse(coreResponse)
    }

}
