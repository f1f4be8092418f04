/*
 * Requests the domain white list for the active user and caches it. Construction registers the
 * request keys, and toCoreRequest sets the endpoint URL before the base class builds the request.
 * toResponse runs the base handling and then GetWhiteListDomainByActiveUserResponse, which reads
 * data.white_list, stores its JSON text in Configuration and then takes errno and error from the
 * reply's error field.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

/**
 * getWhiteListDomainByActiveUser request protocol
 */
class GetWhiteListDomainByActiveUser : ActiveUser() {
    /**
     * getWhiteListDomainByActiveUser response protocol
     */
    class GetWhiteListDomainByActiveUserResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        /**
         * Stays null when the reply fails, has no data object, or data has no white_list array.
         */
        var whiteListJSONArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    contentJSONObject.optJSONObject("data")?.let { dataObject ->
                        whiteListJSONArray = dataObject.optJSONArray("white_list")
                        whiteListJSONArray?.let {
                            // The cache is written before errno is read, so it is updated even if
                            // the error field then reports a nonzero code.
                            Configuration.whiteListDomains = it.toString() /*캐싱*/
                        }
                    }
                    // Both errno and error come from the same error key: optInt gives 0 when it is
                    // absent or not numeric, and optString gives an empty string.
                    errno = contentJSONObject.optInt("error")
                    contentJSONObject.optString("error")?.let { error = it }

                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }

    lateinit var response: GetWhiteListDomainByActiveUserResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_app_version_display)
        jsonBody.put(HiveKeys.KEY_device_country)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getWhiteListDomainByActiveUser
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetWhiteListDomainByActiveUserResponse(coreResponse)
    }
}
