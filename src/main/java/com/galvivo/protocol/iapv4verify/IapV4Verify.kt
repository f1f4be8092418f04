/*
 * Builds the JSON body shared by in-app purchase verification requests and parses the common
 * verification reply. The constructor registers a fixed set of keys into jsonBody. Subclass init
 * blocks run after this one and add their own keys. Subclasses then set the URL in toCoreRequest
 * and call up to this toCoreRequest, which serializes the body. The nested response reads a
 * numeric result and an optional notice popup, and counts as successful only when result is 0.
 */
package com.galvivo.protocol.iapv4verify

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse

open class IapV4Verify : ProtocolRequest() {

    init {
        jsonBody.put(HiveKeys.KEY_market_id)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_vid_sessionkey)
        jsonBody.put(HiveKeys.KEY_uid_sessionkey)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_vid_type)
    }

    override fun toCoreRequest(): Request {
        // putCI runs before serialization, so whatever it adds to jsonBody ends up in the encoded
        // body.
        jsonBody.putCI()
        coreRequest.body = "$jsonBody".toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    /**
     * Does nothing here; subclasses call it first and then build their own response object.
     */
    override fun toResponse(coreResponse: Response) {

    }

    open class IapV4VerifyResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var iapV4VerifyResult: Int = -1
        var iapV4VerifyResultMsg: String = ""

        var title: String = ""
        var message: String = ""
        var email: String = ""
        var mdn: String = ""
        var button: String = ""
        var buttonUrl: String = ""
        var buttonAction: Int = 0
        var isShowDialog: Boolean = false

        /**
         * Depends only on the server's result field. A transport success with result 7 reports
         * false, and so does a failed transport that leaves the default -1.
         */
        override val isSuccess: Boolean
            get() = iapV4VerifyResult == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    // getInt throws when result is missing or not numeric; the outer catch then
                    // sets the result to -1 with an "[Exception]" message.
                    iapV4VerifyResult = contentJSONObject.getInt("result")
                    iapV4VerifyResultMsg = contentJSONObject.optString("result_msg")
                    try {
                        contentJSONObject.optJSONObject("notice_msg_info")?.let {
                            title = it.optString("title")
                            message = it.optString("message")
                            email = it.optString("email")
                            mdn = it.optString("phone_number")
                            button = it.optString("btn_text")
                            // btn_action falls back to 3 when the notice omits it.
                            buttonAction = it.optInt("btn_action", 3)
                            buttonUrl = it.optString("btn_redirect_url")
                            isShowDialog = true
                        } ?: run {
                            isShowDialog = false
                        }
                    } catch (e: Exception) {
                        // Popup fields assigned before the failure keep their values, but the
                        // dialog flag is forced off; result and result_msg stay as parsed.
                        Logger.protocolLog("create Response Popup-data Exception: $e, \noriginal: \n${contentJSONObject}", Logger.LogType.Warning)
                        isShowDialog = false
                    }
                }
            } catch (e: Exception) {
                Logger.protocolLog("$e", Logger.LogType.Warning)
                iapV4VerifyResult = -1
                iapV4VerifyResultMsg = "[Exception] $e"
            }
        }
    }
}
