/*
 * Fetches the push consent state for the appid, did and vid sent in the body. Push serializes the
 * body, and the response first gets errno and error from PushResponse, then agreement, ad_push and
 * night_push only when errno is 0.
 */
package com.galvivo.protocol.push

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Logger.protocolLog
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class AgreeV1Get : Push() {
    init {
        jsonBody.run {
                put(HiveKeys.KEY_appid)
                put(HiveKeys.KEY_did)
                put(HiveKeys.KEY_vid)
        }
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Push.agreeV1Get
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = AgreeV1GetResponse(coreResponse)
    }

    /**
     * Set only by toResponse; reading it earlier throws.
     */
    lateinit var response: AgreeV1GetResponse

    class AgreeV1GetResponse(coreResponse: Response) : PushResponse(coreResponse) {
        var agreement: Int = -1
        var adPush: Boolean = false
        var nightPush: Boolean = false

        init {
            // Because this runs before parsing, adPush reads true whenever errno is not 0.
            adPush = true

            if (isSuccess) {
                try {
                    contentJSONObject.also {
                        // getInt throws on any missing key, and the catch sets errno to -1, so a
                        // success becomes a failure. The flags are true only for exactly 1; for
                        // example ad_push 2 gives false.
                        agreement = it.getInt("agreement")
                        adPush = (it.getInt("ad_push") == 1)
                        nightPush = (it.getInt("night_push") == 1)
                    }
                } catch (e: Exception) {
                    e.toString().protocolLog(Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }
}
