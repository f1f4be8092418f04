/*
 * Builds a GET request for one page of a chat channel's messages and parses the paging data from
 * the reply. The caller sets gameIndex, channelId and an optional queryString, and then
 * toCoreRequest builds the URL. After the call, toResponse wraps the core reply in
 * MessageListResponse. That class reads the content array and the next and previous cursors out of
 * the "data" object.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.optStringOrNull
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import org.json.JSONArray

class MessageList : ProtocolRequest() {

    var gameIndex = -1
    var channelId = "empty"
    var queryString = ""

    override fun toCoreRequest(): Request {
        // With gameIndex 3, channelId "abc" and queryString "size=20", the URL becomes channelV2 +
        // "/3/channels/abc/messages?size=20"; the query text is appended exactly as given.
        coreRequest.url = UrlManager.HiveChat.channelV2 + "/" + gameIndex + "/channels/" + channelId + "/messages"
        if (queryString.length > 0) {
            coreRequest.url += "?" + queryString
        }
        coreRequest.method = Request.MethodType.GET
        return super.toCoreRequest()
    }

    /**
     * Assigned only in toResponse, so reading it before a reply has been handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: MessageListResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MessageListResponse(coreResponse)
    }

    class MessageListResponse(coreResponse: Response) : ChatResponse(coreResponse) {
        var contentJsonArray: JSONArray? = null

        var hasNext = false
        var nextMessageId = ""
        var hasPrev = false
        var prevMessageId = ""

        /**
         * Fields keep their defaults when the reply failed or has no "data" object; an exception
         * partway through leaves any fields already set.
         */
        init {
            try {
                if (coreResponse.isSuccess) {
                    val contentData = contentJSONObject.optJSONObject("data")
                    contentData?.let {
                        hasNext = contentData.optBoolean("hasNext")
                        // A missing cursor comes back as null and is stored as an empty string, so
                        // callers test for "" rather than null.
                        nextMessageId = contentData.optStringOrNull("nextMessageId") ?: ""
                        hasPrev = contentData.optBoolean("hasPrev")
                        prevMessageId = contentData.optStringOrNull("prevMessageId") ?: ""
                        contentJsonArray = contentData.optJSONArray("content")
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                // Replaces whatever result message ChatResponse set with the exception text, so
                // the failure shows up there.
                resultMessage = "[Exception] $e"
            }
        }
    }
}
