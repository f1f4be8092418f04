/*
 * Builds the JSON POST that creates a channel for one game and wraps the reply. Body keys are
 * fixed at construction, gameIndex goes into the path, and response is set only once toResponse
 * runs.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

//{UrlManager.HiveChat.channel}/{gameIndex}/channel
class CreateChannel : ProtocolRequest() {

    class CreateChannelResponse(coreResponse: Response) : ChatResponse(coreResponse)

    var gameIndex = -1

    lateinit var response: CreateChannelResponse
        private set

    init{
        // All six keys are added through the core put helper when the object is built, so
        // toCoreRequest only has to serialize jsonBody.
        jsonBody.put(HiveKeys.KEY_channelId)
        jsonBody.put(HiveKeys.KEY_playerId)
        jsonBody.put(HiveKeys.KEY_password)
        jsonBody.put(HiveKeys.KEY_channelName)
        jsonBody.put(HiveKeys.KEY_maxMemberCount)
        jsonBody.put(HiveKeys.KEY_type)
    }

    override fun toCoreRequest(): Request {
        // With gameIndex 3, the path is the channel base followed by /3/channel.
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channel"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON

        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CreateChannelResponse(coreResponse)
    }
}
