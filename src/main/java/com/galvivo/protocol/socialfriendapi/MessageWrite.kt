/*
 * Sends a message through the social friend endpoint and reads back the outcome. The init block
 * runs at construction, so the six keys are in jsonBody before toCoreRequest serializes it.
 * toResponse then builds MessageWriteResponse, whose fields keep their defaults unless error_code
 * was 0.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class MessageWrite : SocialFriendApi(){

    /**
     * Only toResponse sets this; reading it before then throws
     * UninitializedPropertyAccessException, as with any lateinit property.
     */
    lateinit var response : MessageWriteResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_text)
        jsonBody.put(HiveKeys.KEY_picture)
        jsonBody.put(HiveKeys.KEY_thumbnail)
        jsonBody.put(HiveKeys.KEY_push)
        jsonBody.put(HiveKeys.KEY_invite)

    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.messageWrite
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MessageWriteResponse(coreResponse)
    }

    class MessageWriteResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse){

        var uid : String = ""
        var fbid : String = ""
        var pushResult : Boolean = false
        var inviteResult : Boolean = false

        init {
            if(isSuccess){
                try {
                    // optString and optBoolean fall back to "" and false when a key is absent, so
                    // a reply without push_result reads as a failed push rather than as an error.
                    uid = contentJSONObject.optString("uid")
                    fbid = contentJSONObject.optString("fbid")
                    pushResult = contentJSONObject.optBoolean("push_result")
                    inviteResult = contentJSONObject.optBoolean("invite_result")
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
