/*
 * Sends the appid, did, vid, country, language, sendtype and bulk_id keys to the confirm URL
 * through Push's plain JSON body. The response holds only errno and error from PushResponse.
 */
package com.galvivo.protocol.push

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Confirm : Push() {

    init {
        jsonBody.run {
                put(HiveKeys.KEY_appid)
                put(HiveKeys.KEY_did)
                put(HiveKeys.KEY_vid)
                put(HiveKeys.KEY_country)
                put(HiveKeys.KEY_language)
                put(HiveKeys.KEY_sendtype)
                put(HiveKeys.KEY_bulk_id)
        }
    }

    override fun toCoreRequest(): Request {
        // Assigned before super, since Push.toCoreRequest only fills the body.
        coreRequest.url = UrlManager.Push.confirm
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = ConfirmResponse(coreResponse)
    }

    /**
     * Set only by toResponse; reading it earlier throws.
     */
    lateinit var response: ConfirmResponse

    class ConfirmResponse(coreResponse: Response) : PushResponse(coreResponse)
}
