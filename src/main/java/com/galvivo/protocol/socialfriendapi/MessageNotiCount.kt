/*
 * Fetches the message count from the social friend endpoint. toCoreRequest sets the URL on the
 * shared request before the base class builds the body, and toResponse wraps the reply so that
 * messageCount can be read.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class MessageNotiCount : SocialFriendApi() {

    lateinit var response : MessageNotiCountResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.messageNotiCount
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MessageNotiCountResponse(
            coreResponse
        )
    }

    class MessageNotiCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse){

        var messageCount : Int = 0

        init {
            if(isSuccess){
                try {
                    val dataObj : JSONObject? = contentJSONObject.optJSONObject("data")
                    // A missing "data" object, or a missing or non-numeric "messages_count", gives
                    // 0. For example, {"error_code":0,"data":{"messages_count":3}} yields 3.
                    messageCount = dataObj?.optInt("messages_count") ?: 0
                }
                catch (e : Exception)
                {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $e"
                }

            }
        }
    }
}
