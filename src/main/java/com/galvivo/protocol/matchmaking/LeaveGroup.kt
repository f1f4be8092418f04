/*
 * Leaves the group of match matchId with a DELETE on /<matchId>/group and wraps the reply in
 * LeaveGroupResponse.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class LeaveGroup : MatchMaking() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.leaveGroup + "/$matchId" + "/group"
        coreRequest.method = Request.MethodType.DELETE
        return super.toCoreRequest()
    }

    class LeaveGroupResponse(coreResponse: Response) : MatchMakingResponse(coreResponse)

    /**
     * super.toResponse does nothing, so only the assignment below fills response; read it only
     * after this call.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = LeaveGroupResponse(coreResponse)
    }

    lateinit var response: LeaveGroupResponse
        private set
}
