/*
 * Sends a device-action request carrying appid, the vid keys and the phone code and number. The
 * reply is parsed into DevicesActionsResponse. The endpoint is set in toCoreRequest before the
 * shared base encodes the body. The response property becomes readable only after toResponse has
 * run.
 */
package com.galvivo.protocol.adultconfirm

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class DevicesActions : AdultConfirm() {
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_vid_sessionkey)
        jsonBody.put(HiveKeys.KEY_vid_type)
        jsonBody.put(HiveKeys.KEY_phone_code)
        jsonBody.put(HiveKeys.KEY_phone_number)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AdultConfirm.devicesActions
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DevicesActionsResponse(coreResponse)
    }

    lateinit var response: DevicesActionsResponse
        private set

    class DevicesActionsResponse(coreResponse: Response) : AdultConfirmResponse(coreResponse) {
        var devicesActionsResult: Int = -1
        var devicesActionsResultMsg: String? = null
        var signature: String? = null
        var signatureResultCode: String? = null

        /**
         * Only an exact 200 counts as success. For example, a result of 201 or 0 is reported as
         * failure.
         */
        override val isSuccess: Boolean
            get() = devicesActionsResult == 200

        init {
            runCatching {
                if (coreResponse.isSuccess) {
                    // getInt throws when "result" is missing or not numeric. The throw lands in
                    // onFailure, so the later fields stay unread.
                    devicesActionsResult = contentJSONObject.getInt("result")
                    devicesActionsResultMsg = contentJSONObject.optString("result_msg")
                    signature = contentJSONObject.optString("signature")
                    signatureResultCode = contentJSONObject.optString("signature_result_code")
                }
            }.onFailure {
                Logger.protocolLog(it.toString(), Logger.LogType.Warning)
                // Resetting to -1 keeps isSuccess false even if result was read before a later
                // line threw.
                devicesActionsResult = -1
                devicesActionsResultMsg = "[Exception] $it"
            }
        }
    }
}
