/*
 * Builds a DELETE that withdraws a request from the matching pool of match matchId, then wraps the
 * reply in DeleteRequestingResponse.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

// 从MM Pool里移除申请
class DeleteRequesting : MatchMaking() {

    override fun toCoreRequest(): Request {
        // For matchId 7 the path ends in /7/request, the same path GetRequestingStatus reads with
        // GET and RequestMatchMaking posts to.
        coreRequest.url = UrlManager.MatchMaking.deleteMatching + "/$matchId/request"
        coreRequest.method = Request.MethodType.DELETE
        return super.toCoreRequest()
    }

    class DeleteRequestingResponse(coreResponse: Response) :
            MatchMakingResponse(coreResponse)

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeleteRequestingResponse(coreResponse)
    }

    lateinit var response: DeleteRequestingResponse
        private set
}
