/*
 * Joins an existing group by its code with a POST, sending point and extraData entries in the JSON
 * body, and wraps the reply in JoinGroupResponse.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class JoinGroup : MatchMaking() {

    override fun toCoreRequest(): Request {
        // With matchId 3 and groupCode AB12 the path ends in /3/groups/code/AB12/member; groupCode
        // goes into the path as is.
        coreRequest.url =
                UrlManager.MatchMaking.joinGroup + "/$matchId/groups/code/$groupCode/member"
        coreRequest.method = Request.MethodType.POST
        return super.toCoreRequest()
    }

    class JoinGroupResponse(coreResponse: Response) : MatchMakingResponse(coreResponse)

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = JoinGroupResponse(coreResponse)
    }

    lateinit var response: JoinGroupResponse
        private set

    var groupCode: String = ""

    init {
        jsonBody.put(HiveKeys.KEY_point)
        jsonBody.put(HiveKeys.KEY_extraData)
    }
}
