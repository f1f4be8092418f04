/*
 * Base for the iapv4 requests: init passes the shared keys, including hive_country and
 * sdk_version, to jsonBody.put before any subclass init adds its own. toCoreRequest serializes
 * jsonBody into the request body once the subclass has set the URL. IapV4Response reads result and
 * result_msg. When a notice_msg_info object is present, it also reads the texts and button
 * settings for a dialog, and isShowDialog tells callers whether that data was found.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import unnamed.ExceptionText
import unnamed.RequestBodyWriter

open class IapV4 : ProtocolRequest() {
    init {
        jsonBody.put(HiveKeys.KEY_api)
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
        jsonBody.put(HiveKeys.KEY_api_ver)
    }

    override fun toCoreRequest(): Request {
        // putCI comes first so that the serialized UTF-8 body includes its changes.
        jsonBody.putCI()
        RequestBodyWriter.writeBody(jsonBody.toString(), Charsets.UTF_8, coreRequest)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {}

    open class IapV4Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var iapV4Result = -1
        var iapV4ResultMsg = ""
        var title = ""
        var message = ""
        var email = ""
        var mdn = ""
        var button = ""
        var buttonUrl = ""
        var buttonAction = 0
        var isShowDialog = false

        /**
         * Only exactly 0 counts as success: result 1 gives false, as does the -1 left after a
         * failed core response or a read error.
         */
        override val isSuccess: Boolean
            get() = iapV4Result == 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    iapV4Result = contentJSONObject.getInt("result")
                    iapV4ResultMsg = contentJSONObject.optString("result_msg")
                    // Kept separate so that a malformed notice block only turns the dialog off and
                    // leaves the result and message already read.
                    try {
                        val noticeMsgJO = contentJSONObject.optJSONObject("notice_msg_info")
                        if (noticeMsgJO != null) {
                            title = noticeMsgJO.optString("title")
                            message = noticeMsgJO.optString("message")
                            email = noticeMsgJO.optString("email")
                            mdn = noticeMsgJO.optString("phone_number")
                            button = noticeMsgJO.optString("btn_text")
                            // An absent btn_action yields 3; buttonAction stays 0 when there is no
                            // notice object.
                            buttonAction = noticeMsgJO.optInt("btn_action", 3)
                            buttonUrl = noticeMsgJO.optString("btn_redirect_url")
                            // True only when the notice object exists and every field above was
                            // read without an exception.
                            isShowDialog = true
                        } else {
                            isShowDialog = false
                        }
                    } catch (e: Exception) {
                        Logger.protocolLog("create Response Popup-data Exception: $e, \noriginal: \n$contentJSONObject", Logger.LogType.Warning)
                        isShowDialog = false
                    }
                }
            } catch (e: Exception) {
                // Reached when reading result or result_msg throws; the result goes back to -1 so
                // isSuccess is false.
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                iapV4Result = -1
                iapV4ResultMsg = ExceptionText.format("[Exception] ", e)
            }
        }
    }

}
