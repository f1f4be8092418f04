/*
 * Fetches group info for match matchId with a GET on /<matchId>/group, the same path CreateGroup
 * posts to and LeaveGroup deletes; the reply becomes GetGroupInfoByUserResponse.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class GetGroupInfoByUser : MatchMaking() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.getGroupInfoByUser + "/$matchId/group"
        coreRequest.method = Request.MethodType.GET
        return super.toCoreRequest()
    }

    class GetGroupInfoByUserResponse(coreResponse: Response) :
            MatchMakingResponse(coreResponse)

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetGroupInfoByUserResponse(coreResponse)
    }

    /**
     * Holds the parsed reply after toResponse; reading it earlier throws.
     */
    lateinit var response: GetGroupInfoByUserResponse
        private set
}
