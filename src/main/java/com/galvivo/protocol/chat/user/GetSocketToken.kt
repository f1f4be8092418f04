/*
 * Exchanges a player's SDK credentials for a chat socket token. The init block registers the
 * appId, did and hiveSdkToken keys on jsonBody. toCoreRequest then POSTs that body as UTF-8 JSON
 * to user + "/users/{playerId}/hive-token". The response parses the game index, socket address and
 * token from the reply's "data" object.
 */
package com.galvivo.protocol.chat.user

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.chat.ChatResponse
import kotlin.text.Charsets

class GetSocketToken : ProtocolRequest() {

    var playerId = "empty"

    init {
        jsonBody.put(HiveKeys.KEY_appId)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_hiveSdkToken)
    }

    override fun toCoreRequest(): Request {
        // This is the only request shown whose path has no gameIndex, because the game index comes
        // back in the reply instead.
        coreRequest.url = UrlManager.HiveChat.user + "/users/" + playerId + "/hive-token"
        coreRequest.method = Request.MethodType.POST
        coreRequest.contentType = Request.ContentType.JSON

        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)

        return super.toCoreRequest()
    }

    lateinit var response: GetSocketTokenResponse
        private set

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetSocketTokenResponse(coreResponse)
    }

    class GetSocketTokenResponse(coreResponse: Response) : ChatResponse(coreResponse) {
        /**
         * These fields are read with optInt and optString, so a missing key gives 0 or an empty
         * string rather than an error. A failed reply leaves the same defaults, so an empty token
         * is how callers detect no result.
         */
        var gameIndex: Int = 0
        var socketAddress: String = ""
        var token: String = ""

        init {
            try {
                if (coreResponse.isSuccess) {
                    val contentData = contentJSONObject.optJSONObject("data")
                    contentData?.let {
                        gameIndex = it.optInt("gameIndex")
                        socketAddress = it.optString("socketAddress")
                        token = it.optString("token")
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                // The exception text goes into resultMessage, and fields set before the failure
                // keep their values.
                resultMessage = "[Exception] $e"
            }
        }
    }
}
