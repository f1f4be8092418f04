package com.galvivo.protocol.chat.channel

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse

//{UrlManager.HiveChat.channel}/{gameIndex}/channel
class CreateChannel : ProtocolRequest() {

    class CreateChannelResponse(coreResponse: Response) : ChatResponse(coreResponse)

    var gameIndex = -1

    /**
     * Set only by toResponse, after the base class has handled the core response.
     */
    lateinit var response: CreateChannelResponse
        private set

    /**
     * Body fields go into jsonBody at construction; toCoreRequest serializes whatever jsonBody
     * holds when it is called.
     */
    init{
        put(jsonBody, HiveKeys.KEY_channelId)
        put(jsonBody, HiveKeys.KEY_playerId)
        put(jsonBody, HiveKeys.KEY_password)
        put(jsonBody, HiveKeys.KEY_channelName)
        put(jsonBody, HiveKeys.KEY_maxMemberCount)
        put(jsonBody, HiveKeys.KEY_type)
    }

    override fun toCoreRequest(): Request {
        // gameIndex defaults to -1, which goes into the path unchanged if it is never set.
        coreRequest.url = UrlManager.HiveChat.channel + "/" + gameIndex + "/channel"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON

        coreRequest.stringContentBuffer.write(jsonBody.toString().toByteArray())

        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = CreateChannelResponse(coreResponse)
    }
}
