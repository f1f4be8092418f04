/*
 * Removes a member from the group of match matchId with a DELETE that names targetPlayerId in the
 * path, and wraps the reply in KickGroupUserResponse.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class KickGroupUser : MatchMaking() {

    override fun toCoreRequest(): Request {
        // With matchId 5 and targetPlayerId 42 the path ends in /5/group/members/42.
        coreRequest.url = UrlManager.MatchMaking.kickGroupUser +
                "/$matchId" + "/group/members/$targetPlayerId"
        coreRequest.method = Request.MethodType.DELETE
        return super.toCoreRequest()
    }

    class KickGroupUserResponse(coreResponse: Response) : MatchMakingResponse(coreResponse)

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = KickGroupUserResponse(coreResponse)
    }

    lateinit var response: KickGroupUserResponse
        private set

    var targetPlayerId: Long = 0
}
