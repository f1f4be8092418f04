/*
 * Builds the active-user download request and parses its reply. Creating a Download fills jsonBody
 * with a fixed list of device and app keys. toCoreRequest sets the download URL on the shared
 * coreRequest and then lets the base class finish the request. toResponse runs the base handling
 * first and then wraps the reply in DownloadResponse, which reads did and the session limits from
 * the content JSON.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys.*
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class Download: ActiveUser() {
    /**
     * Parsing runs only on success. If it throws, errno becomes -1 and error holds the exception
     * text, while fields set before the throw keep their values.
     */
    class DownloadResponse(coreResponse: Response): ActiveUserResponse(coreResponse) {
        var did = ""
        var session_max_num = 1
        var session_max_time = 0

        init {
            if (isSuccess) {
                try {
                    // The server may send the literal string "null" for a missing did
                    did = (contentJSONObject.optString("did").takeIf { it != "null" }).orEmpty()

                    val config: JSONObject? = contentJSONObject.optJSONObject("config")
                    if (config != null) {
                        // session_max_num stays 1 and session_max_time stays 0 when config or
                        // either key is absent; for example, config {"session_max_time": 30} gives
                        // 1 and 30.
                        session_max_num = config.optInt("session_max_num", 1)
                        session_max_time = config.optInt("session_max_time", 0)
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.download
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DownloadResponse(coreResponse)
    }
    /**
     * Assigned only in toResponse, so reading it before a reply has been handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: DownloadResponse
        private set

    init {
        jsonBody.put(KEY_advertising_id)
        jsonBody.put(KEY_agreement)
        jsonBody.put(KEY_android_id)
        jsonBody.put(KEY_api)
        jsonBody.put(KEY_appid)
        jsonBody.put(KEY_appversion)
        jsonBody.put(KEY_app_version_display)
        jsonBody.put(KEY_bluestacks)
        jsonBody.put(KEY_country)
        jsonBody.put(KEY_device)
        jsonBody.put(KEY_device_token)
        jsonBody.put(KEY_did)
        jsonBody.put(KEY_emulator)
        jsonBody.put(KEY_game_language)
        jsonBody.put(KEY_hacking)
        jsonBody.put(KEY_hive_country)
        jsonBody.put(KEY_language)
        jsonBody.put(KEY_mac)
        jsonBody.put(KEY_mdn)
        jsonBody.put(KEY_osversion)
        jsonBody.put(KEY_platform)
        jsonBody.put(KEY_referrer)
        jsonBody.put(KEY_server_id)
        jsonBody.put(KEY_timezone)
        jsonBody.put(KEY_udid)
        jsonBody.put(KEY_vendor_id)
    }
}
