/*
 * Registers push tokens: the body holds appid, did, vid, os, vidstatus, the gcm, amazon and jpush
 * token keys, gcm_sender, device, country, language, appver and libver, posted through Push to the
 * tokenReg URL. The response carries only errno and error.
 */
package com.galvivo.protocol.push

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class TokenReg : Push() {
    init {
        jsonBody.run {
                put(HiveKeys.KEY_appid)
                put(HiveKeys.KEY_did)
                put(HiveKeys.KEY_vid)
                put(HiveKeys.KEY_os)
                put(HiveKeys.KEY_vidstatus)
                put(HiveKeys.KEY_gcm_token)
                put(HiveKeys.KEY_gcm_sender)
                put(HiveKeys.KEY_amazon_token)
                put(HiveKeys.KEY_jpush_token)
                put(HiveKeys.KEY_device)
                put(HiveKeys.KEY_country)
                put(HiveKeys.KEY_language)
                put(HiveKeys.KEY_appver)
                put(HiveKeys.KEY_libver)
        }
    }

    override fun toCoreRequest(): Request {
        // Assigned before super, since Push.toCoreRequest sets no URL.
        coreRequest.url = UrlManager.Push.tokenReg
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        // Built after super, which is empty in Push; reading response before this line throws.
        response = TokenRegResponse(coreResponse)
    }

    lateinit var response: TokenRegResponse

    class TokenRegResponse(coreResponse: Response) : PushResponse(coreResponse)
}
