/*
 * Unregisters push tokens for the appid, did and os in the body, posted through Push to the
 * tokenUnreg URL. The response carries only errno and error.
 */
package com.galvivo.protocol.push

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class TokenUnreg : Push() {
    init {
        jsonBody.run {
                put(HiveKeys.KEY_appid)
                put(HiveKeys.KEY_did)
                put(HiveKeys.KEY_os)
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Push.tokenUnreg
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = TokenUnregResponse(coreResponse)
    }

    /**
     * Set only by toResponse; reading it earlier throws.
     */
    lateinit var response: TokenUnregResponse

    class TokenUnregResponse(coreResponse: Response) : PushResponse(coreResponse)
}
