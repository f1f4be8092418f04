/*
 * Fetches the channels a player belongs to with a GET to user +
 * "/games/{gameIndex}/users/{playerId}/channels". GetChannelsByUserResponse keeps the raw
 * "channels" array from the reply's "data" object. It does not turn the entries into channel
 * objects.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray

class GetChannelsByUser : ProtocolRequest() {

    var gameIndex = -1
    var playerId = "empty"

    override fun toCoreRequest(): Request {
        // With gameIndex 1 and playerId "p7", the path ends in "/games/1/users/p7/channels".
        coreRequest.url = UrlManager.HiveChat.user + "/games/" + gameIndex + "/users/" + playerId + "/channels"
        coreRequest.method = Request.MethodType.GET
        return super.toCoreRequest()
    }

    lateinit var response: GetChannelsByUserResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetChannelsByUserResponse(coreResponse)
    }

    class GetChannelsByUserResponse(coreResponse: Response) : ChatResponse(coreResponse) {
        /**
         * Null means there was no usable array: either the reply failed, "data" was missing, or
         * "channels" was absent or of another type.
         */
        var channelsJsonArray: JSONArray? = null

        init {
            try {
                if (coreResponse.isSuccess) {
                    val contentData = contentJSONObject.optJSONObject("data")
                    contentData?.let {
                        channelsJsonArray = contentData.optJSONArray("channels")
                    }
                }
            } catch (e: Exception) {
                // A parsing exception is logged as a warning and written to resultMessage, and
                // channelsJsonArray keeps its value from before the failure.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultMessage = "[Exception] $e"
            }
        }
    }
}
