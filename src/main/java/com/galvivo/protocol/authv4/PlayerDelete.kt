/*
 * Sends a deletion request to UrlManager.AuthV4.playerDelete with the app, device and player id
 * keys.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

internal class PlayerDelete : AuthV4() {

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.playerDelete
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = PlayerDeleteResponse(coreResponse)
    }

    lateinit var response: PlayerDeleteResponse
        private set

    /**
     * It adds no parsing of its own, so callers get only what AuthV4Response reads from the reply.
     */
    internal class PlayerDeleteResponse(coreResponse: Response) : AuthV4Response(coreResponse)
}
