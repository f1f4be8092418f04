/*
 * Looks up a group by its code with a GET whose code query parameter comes from groupCode, and
 * wraps the reply in GetGroupInfoByGroupCodeResponse.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class GetGroupInfoByGroupCode : MatchMaking() {

    override fun toCoreRequest(): Request {
        // Unlike the other matchmaking requests, the path does not include matchId; super still
        // attaches a JSON body.
        coreRequest.url = UrlManager.MatchMaking.getGroupInfoByGroupCode
        coreRequest.method = Request.MethodType.GET
        coreRequest.addUrlParam("code", groupCode)
        return super.toCoreRequest()
    }

    class GetGroupInfoByGroupCodeResponse(coreResponse: Response) :
            MatchMakingResponse(coreResponse)

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetGroupInfoByGroupCodeResponse(coreResponse)
    }

    lateinit var response: GetGroupInfoByGroupCodeResponse
        private set

    var groupCode: String = ""
}
