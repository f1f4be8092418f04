/*
 * Queries the state of a matching request in match matchId with a GET on /<matchId>/request and
 * wraps the reply in GetRequestingStatusResponse.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

// 获取玩家在MM Pool里的状态
class GetRequestingStatus : MatchMaking() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.getMatchingStatus + "/$matchId/request"
        coreRequest.method = Request.MethodType.GET
        return super.toCoreRequest()
    }

    class GetRequestingStatusResponse(coreResponse: Response) :
            MatchMakingResponse(coreResponse)

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetRequestingStatusResponse(coreResponse)
    }

    /**
     * Set by toResponse; check isSuccess before reading data, which stays null on failure.
     */
    lateinit var response: GetRequestingStatusResponse
        private set
}
