/*
 * Asks, over the encrypted provision channel, whether remote logging is verified. init puts four
 * keys into the body, toCoreRequest sets the URL before Provision signs and encrypts it, and
 * toResponse builds a VerifyRemoteLoggingResponse that reads verify and remain_minutes from the
 * nested data object.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Logger.protocolLog
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class VerifyRemoteLogging : Provision() {

    init {
        jsonBody.run {
                put(HiveKeys.KEY_appid)
                put(HiveKeys.KEY_token)
                put(HiveKeys.KEY_did)
                put(HiveKeys.KEY_hive_certification_key)
        }
    }

    override fun toCoreRequest(): Request {
        // The URL must be set before super so the base request carries it.
        coreRequest.url = UrlManager.Provision.verifyRemoteLogging
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = VerifyRemoteLoggingResponse(coreResponse)
    }

    /**
     * Reading this before toResponse runs throws.
     */
    lateinit var response: VerifyRemoteLoggingResponse

    class VerifyRemoteLoggingResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var verify: Boolean = false
        var remainMinutes: Int = 0      // 원격 로깅 잔여 시간. 단위는 "분".

        init {
            // Parsed only when result_code was 0; otherwise verify stays false and remainMinutes
            // 0.
            if (isSuccess) {
                try {
                    // A missing data object leaves the defaults; the opt getters return false or 0
                    // for missing keys.
                    contentJSONObject.optJSONObject("data")?.also {
                        verify = it.optBoolean("verify")
                        remainMinutes = it.optInt("remain_minutes")
                    }
                } catch (e: Exception) {
                    e.toString().protocolLog(Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
