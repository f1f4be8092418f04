/*
 * Submits a matching request for match matchId with a POST on /<matchId>/request, sending point
 * and extraData in the JSON body; the reply becomes RequestMatchingResponse.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class RequestMatchMaking : MatchMaking() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.requestMatchMaking + "/$matchId" + "/request"
        coreRequest.method = Request.MethodType.POST
        return super.toCoreRequest()
    }

    class RequestMatchingResponse(coreResponse: Response) :
        MatchMakingResponse(coreResponse)

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = RequestMatchingResponse(coreResponse)
    }

    lateinit var response: RequestMatchingResponse
        private set

    /**
     * The entries are added at construction and serialized only when toCoreRequest runs.
     */
    init {
        jsonBody.put(HiveKeys.KEY_point)
        jsonBody.put(HiveKeys.KEY_extraData)
    }
}
