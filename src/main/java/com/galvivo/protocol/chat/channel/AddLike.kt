/*
 * Builds a JSON POST that likes one message in a channel and wraps the reply. Callers set
 * gameIndex, channelId and messageId, call toCoreRequest, and once a reply arrives call
 * toResponse, which fills response.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

//{UrlManager.HiveChatPlugin.like}/{gameIndex}/channels/{channelId}/messages/{messageId}
class AddLike : ProtocolRequest() {

    class AddLikeResponse(coreResponse: Response) : ChatResponse(coreResponse)

    var gameIndex = -1
    var channelId = ""
    var messageId = ""

    lateinit var response: AddLikeResponse
        private set

    init {
        // The playerId key goes into jsonBody through the core put helper at construction, before
        // any request is built.
        jsonBody.put(HiveKeys.KEY_playerId)
    }

    override fun toCoreRequest(): Request {
        // Left at their defaults, the fields give a path ending in /-1/channels//messages/.
        coreRequest.url = UrlManager.HiveChatPlugin.like + "/" + gameIndex + "/channels/" + channelId + "/messages/" + messageId
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON

        coreRequest.body = jsonBody.toString().toByteArray()

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AddLikeResponse(coreResponse)
    }
}
