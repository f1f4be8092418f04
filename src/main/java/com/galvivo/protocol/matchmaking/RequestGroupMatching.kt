/*
 * Puts the group of match matchId into the group matching pool with a POST on
 * /<matchId>/group/request, the path DeleteGroupMatching removes; the reply is wrapped in
 * RequestGroupMatchingResponse.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class RequestGroupMatching : MatchMaking() {
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.requestGroupMatching + "/$matchId" + "/group/request"
        coreRequest.method = Request.MethodType.POST
        return super.toCoreRequest()
    }

    class RequestGroupMatchingResponse(coreResponse: Response) :
        MatchMakingResponse(coreResponse)

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = RequestGroupMatchingResponse(coreResponse)
    }

    /**
     * Assigned only in toResponse; reading it before then throws.
     */
    lateinit var response: RequestGroupMatchingResponse
        private set
}
