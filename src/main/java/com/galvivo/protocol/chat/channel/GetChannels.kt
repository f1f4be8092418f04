/*
 * Lists channels for one game with a GET and splits the reply's data object into a content array
 * and a page object. The caller sets gameIndex, and optionally queryString, before toCoreRequest,
 * then reads response after toResponse. Both fields stay null on a failed reply or when a key is
 * missing.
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

//{UrlManager.HiveChat.channel}/{gameIndex}/channels
class GetChannels : ProtocolRequest() {

    class GetChannelsResponse(coreResponse: Response) : ChatResponse(coreResponse) {
        var contentJsonArray: JSONArray? = null

        var pageJsonObject: JSONObject? = null


        init {

            try {
                if (coreResponse.isSuccess) {
                    val dataJsonObject = contentJSONObject.optJSONObject("data")
                    // Without a data object nothing is read, so contentJsonArray and
                    // pageJsonObject both remain null.
                    if (dataJsonObject != null) {
                        contentJsonArray = dataJsonObject.optJSONArray("content")
                        pageJsonObject = dataJsonObject.optJSONObject("page")
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                resultMessage = "[Exception] $e"
            }

        }
    }

    var gameIndex = -1
    var queryString = ""

    lateinit var response: GetChannelsResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channels"

        // The query is appended as-is after a ?, so a=1 gives a URL ending in /channels?a=1, while
        // an empty string leaves the URL with no ?.
        if (queryString.isNotEmpty()) {
            coreRequest.url += "?$queryString"
        }

        coreRequest.method = Request.MethodType.GET

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetChannelsResponse(coreResponse)
    }
}
