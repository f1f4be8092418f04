/*
 * Posts a channel translation setting as a JSON body to channel + "/{gameIndex}/translation". The
 * init block registers the playerId, channelId and enabled keys on jsonBody. When toCoreRequest
 * runs, it serializes jsonBody as it stands at that moment. The reply is wrapped as a plain
 * ChatResponse.
 */
package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import kotlin.text.Charsets

class TranslationSetting : ProtocolRequest() {

    var gameIndex = -1

    init {
        jsonBody.put(HiveKeys.KEY_playerId)
        jsonBody.put(HiveKeys.KEY_channelId)
        jsonBody.put(HiveKeys.KEY_enabled)
    }

    override fun toCoreRequest(): Request {
        // Only gameIndex goes into the path, and an unset value sends "-1" unchanged.
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/translation"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON

        // Serialized here rather than in init, so values put into jsonBody after construction are
        // still sent.
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)

        return super.toCoreRequest()
    }

    lateinit var response: TranslationSettingResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = TranslationSettingResponse(coreResponse)
    }

    class TranslationSettingResponse(coreResponse: Response) : ChatResponse(coreResponse) {
    }
}
