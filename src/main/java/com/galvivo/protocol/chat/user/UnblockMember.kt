/*
 * Removes a block with a DELETE to the same path that BlockMember POSTs to. It sends no body, and
 * the reply is a plain ChatResponse.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

class UnblockMember : ProtocolRequest() {

    var gameIndex = -1
    var playerId = "empty"
    var blockedPlayerId = "empty"

    override fun toCoreRequest(): Request {
        // blockedPlayerId must name the same player that was passed as blockPlayerId to
        // BlockMember, so that both calls address the same path.
        coreRequest.url = UrlManager.HiveChat.user + "/games/" + gameIndex + "/users/" + playerId + "/block/" + blockedPlayerId
        coreRequest.method = Request.MethodType.DELETE
        return super.toCoreRequest()
    }

    lateinit var response: UnblockMemberResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UnblockMemberResponse(coreResponse)
    }

    class UnblockMemberResponse(coreResponse: Response) : ChatResponse(coreResponse) {
    }
}
