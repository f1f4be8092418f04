/*
 * Builds the JSON POST sent to the channel/1on1 path and wraps the reply. Keys are set at
 * construction, and toCoreRequest writes url, method, content type and body before deferring to
 * the base class.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

//{UrlManager.HiveChat.channel}/{gameIndex}/channel/1on1
class CreateOneOnOneChannel : ProtocolRequest() {

    class CreateOneOnOneChannelResponse(coreResponse: Response) : ChatResponse(coreResponse)

    var gameIndex = -1

    lateinit var response: CreateOneOnOneChannelResponse
        private set

    init{
        // Five keys, including otherPlayerId and chatHistoryAllowed, are added through the core
        // put helper, and no values are passed here.
        jsonBody.put(HiveKeys.KEY_channelId)
        jsonBody.put(HiveKeys.KEY_channelName)
        jsonBody.put(HiveKeys.KEY_playerId)
        jsonBody.put(HiveKeys.KEY_otherPlayerId)
        jsonBody.put(HiveKeys.KEY_chatHistoryAllowed)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channel/1on1"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON

        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // response is lateinit, so reading it before this line runs throws
        // UninitializedPropertyAccessException.
        response = CreateOneOnOneChannelResponse(coreResponse)
    }
}
