/*
 * Builds a POST that creates a group in match matchId, sending point and extraData entries in the
 * JSON body; toResponse wraps the reply in CreateGroupResponse, which response holds afterwards.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class CreateGroup : MatchMaking() {
    override fun toCoreRequest(): Request {
        // For matchId 7 the path ends in /7/group; it is set before super serializes the body.
        coreRequest.url = UrlManager.MatchMaking.createGroup + "/$matchId/group"
        coreRequest.method = Request.MethodType.POST
        return super.toCoreRequest()
    }

    class CreateGroupResponse(coreResponse: Response) :
            MatchMakingResponse(coreResponse)

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CreateGroupResponse(coreResponse)
    }

    lateinit var response: CreateGroupResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_point)
        jsonBody.put(HiveKeys.KEY_extraData)
    }
}
