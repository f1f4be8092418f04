/*
 * Sends push consent settings: appid, did and vid plus the ad_push and night_push values, posted
 * through Push to the agreeV1Set URL. The response carries only errno and error.
 */
package com.galvivo.protocol.push

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class AgreeV1Set : Push() {
    init {
        jsonBody.run {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_did)
            put(HiveKeys.KEY_vid)
            put(HiveKeys.KEY_ad_push)
            put(HiveKeys.KEY_night_push)
        }
    }

    override fun toCoreRequest(): Request {
        // Push.toCoreRequest sets no URL, so each request must assign it first.
        coreRequest.url = UrlManager.Push.agreeV1Set
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = AgreeV1SetResponse(coreResponse)
    }

    lateinit var response: AgreeV1SetResponse

    /**
     * Adds no fields; isSuccess is true only when errno is 0.
     */
    class AgreeV1SetResponse(coreResponse: Response) : PushResponse(coreResponse)
}
