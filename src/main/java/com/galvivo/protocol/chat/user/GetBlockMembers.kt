/*
 * Fetches the list of players blocked by one player with a GET. The caller sets gameIndex and
 * playerId, which go into the path. GetBlockMembersResponse then pulls the "blockedUsers" array
 * out of the reply's "data" object and leaves it unparsed for the caller.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray

class GetBlockMembers : ProtocolRequest() {

    var gameIndex = -1
    var playerId = "empty"

    override fun toCoreRequest(): Request {
        // If playerId is left unset, the placeholder "empty" goes into the path as is.
        coreRequest.url = UrlManager.HiveChat.user + "/games/" + gameIndex + "/users/" + playerId + "/blocks"
        coreRequest.method = Request.MethodType.GET
        return super.toCoreRequest()
    }

    lateinit var response: GetBlockMembersResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetBlockMembersResponse(coreResponse)
    }

    class GetBlockMembersResponse(coreResponse: Response) : ChatResponse(coreResponse) {
        /**
         * Stays null on a failed reply, when "data" is absent, or when "blockedUsers" is missing
         * or not an array, because optJSONArray returns null in those cases.
         */
        var blockedUsersJsonArray: JSONArray? = null

        init {
            try {
                if (coreResponse.isSuccess) {
                    val contentData = contentJSONObject.optJSONObject("data")
                    contentData?.let {
                        blockedUsersJsonArray = contentData.optJSONArray("blockedUsers")
                    }
                }
            } catch (e: Exception) {
                // Logs the exception and copies its text into resultMessage instead of rethrowing,
                // so building the response never fails the request.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultMessage = "[Exception] $e"
            }
        }
    }
}
