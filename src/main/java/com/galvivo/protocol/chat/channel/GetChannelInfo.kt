/*
 * Fetches one channel's details with a GET and pulls the info object and members array out of the
 * reply's data object. toResponse builds the response, whose constructor parses only successful
 * replies. Both fields stay null when the call failed, when data is missing, or when a key is
 * absent or of the wrong type.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray
import org.json.JSONObject

//{UrlManager.HiveChat.channel}/{gameIndex}/channels/{channelId}
class GetChannelInfo : ProtocolRequest() {

    class GetChannelInfoResponse(coreResponse: Response) : ChatResponse(coreResponse) {
        var infoJsonObject: JSONObject? = null

        var membersJsonArray: JSONArray? = null

        init {
            try {
                if (coreResponse.isSuccess) {
                    val dataJsonObject = contentJSONObject.optJSONObject("data")
                    if (dataJsonObject != null) {
                        infoJsonObject = dataJsonObject.optJSONObject("info")
                        membersJsonArray = dataJsonObject.optJSONArray("members")
                    }
                }
            } catch (exception: Exception) {
                // A parse exception is logged as a warning and its text is written to
                // resultMessage, so the failure shows up there rather than being thrown.
                Logger.protocolLog(exception.toString(), Logger.LogType.Warning)
                resultMessage = "[Exception] $exception"
            }

        }
    }


    var gameIndex = -1
    var channelId = "empty"

    lateinit var response: GetChannelInfoResponse
        private set

    override fun toCoreRequest(): Request {
        // This is the same path as DeleteChannel; only the GET method tells the two apart.
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channels/" + channelId
        coreRequest.method = Request.MethodType.GET

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetChannelInfoResponse(coreResponse)
    }
}
