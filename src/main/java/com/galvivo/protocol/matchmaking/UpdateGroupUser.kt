/*
 * Updates member info in the group of match matchId with a POST on /<matchId>/group/memberinfo.
 * The JSON body carries ready, point and extraData entries, and the reply becomes
 * UpdateGroupUserResponse.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class UpdateGroupUser : MatchMaking() {

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.MatchMaking.updateGroupUser + "/$matchId" + "/group/memberinfo"
        coreRequest.method = Request.MethodType.POST
        return super.toCoreRequest()
    }

    class UpdateGroupUserResponse(coreResponse: Response) : MatchMakingResponse(coreResponse)

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UpdateGroupUserResponse(coreResponse)
    }

    lateinit var response: UpdateGroupUserResponse
        private set

    var ready: Boolean = false

    /**
     * These entries go into jsonBody at construction; the body is turned into bytes only in
     * MatchMaking.toCoreRequest.
     */
    init {
        jsonBody.put(HiveKeys.KEY_ready)
        jsonBody.put(HiveKeys.KEY_point)
        jsonBody.put(HiveKeys.KEY_extraData)
    }
}
