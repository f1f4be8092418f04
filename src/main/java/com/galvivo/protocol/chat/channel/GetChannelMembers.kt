/*
 * Fetches the member list of one channel with a GET and exposes it as membersJsonArray. The
 * response constructor reads data.members only when the reply succeeded. optJSONObject and
 * optJSONArray return null rather than throwing, so a missing data object or members key just
 * leaves the array null.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray

//{UrlManager.HiveChat.channel}/{gameIndex}/channels/{channelId}/members
class GetChannelMembers : ProtocolRequest() {

    class GetChannelMembersResponse(coreResponse: Response) : ChatResponse(coreResponse) {
        var membersJsonArray: JSONArray? = null

        init {

            try {
                if (coreResponse.isSuccess) {
                    val dataJsonObject = contentJSONObject.optJSONObject("data")
                    if (dataJsonObject != null) {
                        membersJsonArray = dataJsonObject.optJSONArray("members")
                    }
                }
            } catch (e: Exception) {
                // Any exception from parsing is caught here, logged as a warning and written to
                // resultMessage with an [Exception] prefix.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultMessage = "[Exception] $e"
            }

        }
    }

    var gameIndex = -1
    var channelId = "empty"

    lateinit var response: GetChannelMembersResponse
        private set

    override fun toCoreRequest(): Request {
        // For gameIndex 4 and channel abc, the path ends in /4/channels/abc/members.
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channels/" + channelId + "/members"
        coreRequest.method = Request.MethodType.GET

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetChannelMembersResponse(coreResponse)
    }
}
