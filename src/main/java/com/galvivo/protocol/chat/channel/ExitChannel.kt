/*
 * Builds the JSON POST that exits a channel and wraps the reply. The body carries only the
 * playerId key, and the path carries gameIndex and channelId.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

//{UrlManager.HiveChat.channel}/{gameIndex}/channels/{channelId}/exit
class ExitChannel : ProtocolRequest() {

    class ExitChannelResponse(coreResponse: Response) : ChatResponse(coreResponse)

    var gameIndex = -1
    var channelId = "empty"

    lateinit var response: ExitChannelResponse
        private set

    init{
        jsonBody.put(HiveKeys.KEY_playerId)
    }

    override fun toCoreRequest(): Request {
        // The path runs gameIndex, then channelId, then the exit suffix; for 5 and abc it ends in
        // /5/channels/abc/exit.
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channels/" + channelId + "/exit"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON

        coreRequest.body = jsonBody.toString().toByteArray()

        // The base call comes last, after url, method, content type and body are filled in on
        // coreRequest.
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = ExitChannelResponse(coreResponse)
    }
}
