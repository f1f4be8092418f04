/*
 * Asks for the di_hash tied to appid, vid and vid_type. The reply is parsed into this file's own
 * nested AdultCheckResponse, which is a separate type from the one in AdultCheck. Success here
 * requires result_code to be exactly 0.
 */
package com.galvivo.protocol.adultconfirm

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class DiHash : AdultConfirm() {
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_vid_type)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AdultConfirm.diHash
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AdultCheckResponse(coreResponse)
    }

    lateinit var response: AdultCheckResponse
        private set

    class AdultCheckResponse(coreResponse: Response) : AdultConfirmResponse(coreResponse) {
        var resultCode: Int = -1
        var resultMsg: String? = null
        var vid: String? = null
        var diHash: String? = null

        /**
         * Unlike AdultCheck, which accepts any code that was read, only 0 passes. For example, 1
         * or -1 is a failure.
         */
        override val isSuccess: Boolean
            get() = resultCode == 0

        init {
            runCatching {
                if (coreResponse.isSuccess) {
                    // getInt throws when result_code is absent. The catch then logs the error and
                    // clears vid and diHash.
                    resultCode = contentJSONObject.getInt("result_code")
                    resultMsg = contentJSONObject.optString("result_msg")
                    vid = contentJSONObject.optString("vid")
                    diHash = contentJSONObject.optString("di_hash")
                }
            }.onFailure {
                Logger.protocolLog(it.toString(), Logger.LogType.Warning)
                // Clears both values after an exception, so a partly read vid or hash is not
                // exposed.
                vid = null
                diHash = null
                resultMsg = "[Exception] $it"
            }
        }
    }
}
