/*
 * Builds the sign-out request. The body carries the app id, device id and player id, toCoreRequest
 * sets the sign-out URL, and toResponse keeps a plain AuthV4Response with no extra fields, set
 * only after toResponse runs.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * Ends the player's session on the server (Authorization header).
 */
internal class SignOut : AuthV4() {

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_player_id)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.signOut
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AuthV4Response(coreResponse)
    }

    lateinit var response: AuthV4Response
        private set
}
