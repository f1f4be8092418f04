/*
 * Asks the chat user service to block one player for another with a POST to user +
 * "/games/{gameIndex}/users/{playerId}/block/{blockPlayerId}". Both players are named only in the
 * path. The reply is a plain ChatResponse.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import kotlin.text.Charsets

class BlockMember : ProtocolRequest() {

    var gameIndex = -1
    var playerId = "empty"
    var blockPlayerId = "empty"

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.HiveChat.user + "/games/" + gameIndex + "/users/" + playerId + "/block/" + blockPlayerId
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON

        // This class adds no keys to jsonBody, so the body is whatever jsonBody already holds,
        // encoded as UTF-8.
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)

        return super.toCoreRequest()
    }

    /**
     * Stays uninitialized until toResponse runs, and reading it earlier throws.
     */
    lateinit var response: BlockMemberResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = BlockMemberResponse(coreResponse)
    }

    class BlockMemberResponse(coreResponse: Response) : ChatResponse(coreResponse) {
    }
}
