/*
 * Fetches a player's device sequence. The init block passes four keys to put on jsonBody,
 * toCoreRequest points coreRequest at the deviceGetSeq URL, and toResponse wraps the reply in
 * DeviceGetSeqResponse. That wrapper copies seq, os, model and name out of the "data" object, but
 * only when the base response reports success.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

/**
 * Auth API
 */
class DeviceGetSeq: AuthV4() {

    /** @see AuthV4.AuthV4Response */
    class DeviceGetSeqResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        /**
         * Defaults to "" and stays "" when the call fails or "data" is absent, because the apply
         * block then never runs.
         */
        var seq = ""
        var os = ""
        var deviceModel = ""
        var deviceName = ""
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    // optJSONObject gives null for a missing or non-object "data", which leaves
                    // data null; optString gives "" for any missing key inside it.
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        seq         = optString("seq")
                        os          = optString("os")
                        deviceModel = optString("device_model")
                        deviceName  = optString("deivce_name")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // Replaces the code and message set by the base class, so callers see -1 and
                    // the exception text instead of the server's result.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    /** @see DeviceGetSeqResponse */
    lateinit var response: DeviceGetSeqResponse
        /**
         * Assigned only in toResponse; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private set

    init {
        jsonBody.apply {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_player_id)
            put(HiveKeys.KEY_device_key)
            put(HiveKeys.KEY_did)
        }
    }

    /** Convert the Protocol Class to Core.Request Class */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceGetSeq
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        // The base handling runs first, then the typed wrapper is built from the same
        // coreResponse.
        response = DeviceGetSeqResponse(coreResponse)
    }
}
