/*
 * Builds the request for UrlManager.AuthV4.isGamerId from only the app id and country keys, and
 * parses the reply into IsGamerIdResponse. toResponse must run before response is read, because
 * that property is lateinit.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

internal class IsGamerId : AuthV4() {

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_hive_country)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.isGamerId
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IsGamerIdResponse(coreResponse)
    }

    lateinit var response: IsGamerIdResponse
        private set

    internal class IsGamerIdResponse(coreResponse: Response) : AuthV4Response(coreResponse) {
        var signature = ""
        var url = ""
        var data: JSONObject? = null
        init {
            if (isSuccess) {
                try {
                    // With no data object, data stays null and signature and url keep their empty
                    // defaults. If data is present but a field is absent, optString also gives an
                    // empty string.
                    data = contentJSONObject.optJSONObject("data")?.also {
                        signature = it.optString("signature")
                        url = it.optString("url")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
