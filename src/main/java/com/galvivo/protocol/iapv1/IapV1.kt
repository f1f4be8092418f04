/*
 * Provides the shared base for IAP v1 calls. init puts app, version, OS, device, country and
 * language fields into jsonBody before any subclass init adds more. toCoreRequest serializes the
 * body as UTF-8 without the timestamp, nonce or Signing header that DataStore adds. IapV1Response
 * reads an integer result and an errormsg from the reply.
 */
package com.galvivo.protocol.iapv1

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import kotlin.text.Charsets

open class IapV1 : ProtocolRequest() {
    open class IapV1Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        override val isSuccess: Boolean
            get() {
                // Any result of 0 or more counts as success. -1 is both the default and the value
                // left after a failed or unparsable reply.
                return iapV1Result >= 0
            }

        var iapV1Result: Int
        var iapV1Errormsg: String?

        init {
            iapV1Result = -1
            iapV1Errormsg = null

            try {
                // A failed transport skips parsing, so the result stays -1 and errormsg stays
                // null.
                if (coreResponse.isSuccess) {
                    iapV1Result = contentJSONObject.getInt("result")
                    iapV1Errormsg = contentJSONObject.optString("errormsg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                iapV1Result = -1
                iapV1Errormsg = "[Exception] $e"
            }
        }

    }

    init {
        jsonBody!!.put(HiveKeys.KEY_appid)
        jsonBody!!.put(HiveKeys.KEY_appversion)
        jsonBody!!.put(HiveKeys.KEY_osversion)
        jsonBody!!.put(HiveKeys.KEY_device)
        jsonBody!!.put(HiveKeys.KEY_country)
        jsonBody!!.put(HiveKeys.KEY_language)
    }

    internal override fun toCoreRequest(): Request {
        jsonBody!!.putCI()
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    /**
     * Left empty; subclasses call it and then build their own response.
     */
    internal override fun toResponse(coreResponse: Response) {
    }
}
