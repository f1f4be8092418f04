/*
 * Requests creation of a guest account and hands back the server's JSON content with its type
 * field set to guest/create. toCoreRequest sets the endpoint before the base class builds the
 * Request, and toResponse stores a GuestGeneratedResponse in response.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

internal class GuestGenerate : SocialApi() {

    internal var tempData = 0

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.guestGenereate
        return super.toCoreRequest()
    }

    lateinit var response: GuestGeneratedResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GuestGeneratedResponse(coreResponse)
    }

    internal class GuestGeneratedResponse(coreResponse: Response) :
        SocialApiResponse(coreResponse) {
        /**
         * Stays an empty object when the reply is not a success.
         */
        var jsonResponseData: JSONObject = JSONObject()

        init {
            if (isSuccess) {
                try {
                    jsonResponseData = contentJSONObject
                    jsonResponseData.has("type")
                    jsonResponseData.remove("type")
                    // Overwrites any type the server sent, and a failure here sets errorCode to -1
                    // and records the exception text.
                    jsonResponseData.put("type", "guest/create")
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }
            }
        }
    }
}
