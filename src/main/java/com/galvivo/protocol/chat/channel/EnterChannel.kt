/*
 * Builds the JSON POST that enters a channel and wraps the reply. playerId and password go in the
 * body, while gameIndex and channelId form the path.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

//{UrlManager.HiveChat.channel}/{gameIndex}/channels/{channelId}/enter
class EnterChannel : ProtocolRequest() {

    class EnterChannelResponse(coreResponse: Response) : ChatResponse(coreResponse)

    var gameIndex = -1
    var channelId = "empty"

    lateinit var response: EnterChannelResponse
        private set

    init{
        jsonBody.put(HiveKeys.KEY_playerId)
        // password is among the keys added by the core put helper at construction, so it is
        // serialized with every enter request.
        jsonBody.put(HiveKeys.KEY_password)
    }

    override fun toCoreRequest(): Request {
        // With gameIndex 2 and channelId left unset, the path ends in /2/channels/empty/enter.
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channels/" + channelId + "/enter"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON

        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = EnterChannelResponse(coreResponse)
    }
}
