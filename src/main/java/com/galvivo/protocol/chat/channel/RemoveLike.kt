/*
 * Sends a DELETE that removes a player's like from one message in a chat channel. Every identifier
 * goes into the URL path, and the response is a plain ChatResponse with no extra fields.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class RemoveLike : ProtocolRequest() {

    var gameIndex = -1
    var channelId = ""
    var messageId = ""
    var playerId = ""

    init {
        // Registers KEY_playerId on jsonBody through the core put extension, but toCoreRequest
        // never assigns a body for this DELETE.
        jsonBody.put(HiveKeys.KEY_playerId)
    }

    override fun toCoreRequest(): Request {
        // For example, gameIndex 2, channelId "c1", messageId "m9" and playerId "p5" give like +
        // "/2/channels/c1/messages/m9/players/p5".
        coreRequest.url = UrlManager.HiveChatPlugin.like + "/" + gameIndex + "/channels/" + channelId + "/messages/" + messageId + "/players/" + playerId
        coreRequest.method = Request.MethodType.DELETE
        return super.toCoreRequest()
    }

    lateinit var response: RemoveLikeResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = RemoveLikeResponse(coreResponse)
    }

    class RemoveLikeResponse(coreResponse: Response) : ChatResponse(coreResponse) {
    }
}
