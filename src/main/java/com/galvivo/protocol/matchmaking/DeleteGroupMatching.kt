/*
 * Builds a DELETE that withdraws a request from the group matching pool of match matchId;
 * toResponse parses the reply into DeleteGroupMatchingResponse and stores it in response.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

// 从MM Group Pool里移除申请
class DeleteGroupMatching : MatchMaking() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.deleteGroupMatching + "/$matchId/group/request"
        coreRequest.method = Request.MethodType.DELETE
        return super.toCoreRequest()
    }

    class DeleteGroupMatchingResponse(coreResponse: Response) :
            MatchMakingResponse(coreResponse)

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeleteGroupMatchingResponse(coreResponse)
    }

    /**
     * Read only after toResponse; lateinit access before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: DeleteGroupMatchingResponse
        private set
}
