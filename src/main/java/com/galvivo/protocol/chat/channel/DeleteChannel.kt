/*
 * Builds a DELETE with no body for one channel and wraps the reply. Unlike the POST requests, it
 * sets no content type or body.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

//{UrlManager.HiveChat.channel}/{gameIndex}/channels/{channelId}
class DeleteChannel : ProtocolRequest() {

    class DeleteChannelResponse(coreResponse: Response) : ChatResponse(coreResponse)

    var gameIndex = -1
    /**
     * If this is never set, the literal segment "empty" is sent, giving a path ending in
     * /-1/channels/empty.
     */
    var channelId = "empty"

    lateinit var response: DeleteChannelResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channels/" + channelId
        coreRequest.method = Request.MethodType.DELETE

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeleteChannelResponse(coreResponse)
    }
}
