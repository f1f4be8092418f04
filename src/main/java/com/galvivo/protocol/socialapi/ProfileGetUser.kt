package com.galvivo.protocol.socialapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

internal class ProfileGetUser: SocialApi() {

    init{
        jsonBody.put(HiveKeys.KEY_uid_list)
    }

    class ProfileGetUserResponse(coreResponse: Response): SocialApiResponse(coreResponse){
        var resultCode = -1
        var dataListJsonArray: JSONArray? = null
        init{
            // A missing or non-numeric result_code is read as -1, so such a reply is not
            // parsed as a success here.
            if(contentJSONObject.optInt("result_code", -1) == 0){
                try{
                    // Null if "data" is absent or not an array.
                    dataListJsonArray = contentJSONObject.optJSONArray("data")
                    resultCode = contentJSONObject.optInt("result_code")
                    // Replaces the error_code read by the base class, so isSuccess becomes true
                    // even if error_code was nonzero.
                    errorCode = resultCode
                }catch (e: Exception){
                    Logger.protocolLog("$e" , Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: ProfileGetUserResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ProfileApi.profileGetUser
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        this.response = ProfileGetUserResponse(coreResponse)
    }
}
