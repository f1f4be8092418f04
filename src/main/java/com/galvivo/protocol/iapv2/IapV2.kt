/*
 * Base for this package's requests: init passes the shared keys to jsonBody.put, and each subclass
 * init block adds its own keys afterwards. Each subclass sets coreRequest.url before it calls
 * toCoreRequest here, which serializes jsonBody into the body. A subclass's toResponse then builds
 * an IapV2Response, which reads result and result_msg from the content JSON.
 */
package com.galvivo.protocol.iapv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import unnamed.ExceptionTextBuilder
import unnamed.RequestBodyWriter

open class IapV2 : ProtocolRequest() {
    init {
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_market_id)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_did)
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
        jsonBody.put(HiveKeys.KEY_vid_type)
        jsonBody.put(HiveKeys.KEY_api_ver)
    }

    /**
     * putCI runs before toString so that its changes reach the UTF-8 body written into
     * coreRequest; the base conversion runs last.
     */
    override fun toCoreRequest(): Request {
        jsonBody.putCI()
        RequestBodyWriter.writeBody(jsonBody.toString(), Charsets.UTF_8, coreRequest)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {}

    open class IapV2Response(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var iapV2Result = -1
        var iapV2ResultMsg: String? = null
        /**
         * Zero or more counts as success, so result 2 gives true; the -1 default stays when the
         * core response failed or reading threw.
         */
        override val isSuccess: Boolean
            get() = iapV2Result >= 0

        init {
            try {
                if (coreResponse.isSuccess) {
                    iapV2Result = contentJSONObject.getInt("result")
                    iapV2ResultMsg = contentJSONObject.optString("result_msg")
                }
            } catch (e: Exception) {
                Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                iapV2Result = -1
                iapV2ResultMsg = ExceptionTextBuilder.build(e, StringBuilder("[Exception] "))
            }
        }
    }

}
