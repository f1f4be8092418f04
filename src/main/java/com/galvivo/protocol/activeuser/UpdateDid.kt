/*
 * Sends device and app identifiers to the updateDid endpoint and reads back a did value.
 * Construction registers the request keys, and toCoreRequest sets the URL before the base class
 * builds the request. toResponse runs the base handling and then UpdateDidResponse, which
 * normalises the returned did to a string that is empty when none was given.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * updateDid request protocol
 */
class UpdateDid() : ActiveUser() {
    /**
     * updateDid response protocol
     */
    class UpdateDidResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        /**
         * Stays empty when the reply fails or parsing throws.
         */
        var did: String = ""

        init {
            if (isSuccess) {
                try {
                    // org.json's optString turns a JSON null into the text "null", so {"did":
                    // null} maps to "" through the check below, while a missing key already yields
                    // "".
                    did = contentJSONObject.optString("did")?.let {
                        return@let if (it == "null") {
                            null
                        } else {
                            it
                        }
                    } ?: ""
                } catch (e: Exception) {
                    // Any exception is logged and recorded as errno -1 with its message.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[JSONException] $e"
                }
            }
        }
    }

    /**
     * Set only by toResponse; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var response: UpdateDidResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_advertising_id)
        jsonBody.put(HiveKeys.KEY_android_id)
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_app_version_display)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_device)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_emulator)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hacking)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_osversion)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timezone)
        jsonBody.put(HiveKeys.KEY_vendor_id)
        jsonBody.put(HiveKeys.KEY_zone)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.updateDid
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UpdateDidResponse(coreResponse)
    }
}
