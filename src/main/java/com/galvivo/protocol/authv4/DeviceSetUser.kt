/*
 * Sends the deviceSetUser request. The init block passes ten keys to put on jsonBody: identifiers,
 * phone data, signature, device key and device details. toResponse parses the reply into
 * DeviceSetUserResponse, which on success copies seq and device_key out of the "data" object.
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
class DeviceSetUser: AuthV4() {

    /** @see AuthV4.AuthV4Response */
    class DeviceSetUserResponse(coreResponse: Response): AuthV4Response(coreResponse) {
        /**
         * Both stay "" when "data" is absent, and a missing key inside "data" also yields ""
         * through optString.
         */
        var seq = ""
        var deviceKey = ""
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    // Parsing happens in init, so the fields are filled as soon as toResponse
                    // constructs the object.
                    data = contentJSONObject.optJSONObject("data")?.apply {
                        seq         = optString("seq")
                        deviceKey   = optString("device_key")
                    }
                } catch (e: Exception) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // Overwrites the base class's result, so a parse failure shows as -1 with the
                    // exception text.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    /** @see DeviceSetUserResponse */
    lateinit var response: DeviceSetUserResponse
        private set

    init {
        jsonBody.apply {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_player_id)
            put(HiveKeys.KEY_phone_number)
            put(HiveKeys.KEY_phone_code)
            put(HiveKeys.KEY_signature)
            put(HiveKeys.KEY_device_key)
            put(HiveKeys.KEY_os)
            put(HiveKeys.KEY_device_model)
            put(HiveKeys.KEY_device_name)
            put(HiveKeys.KEY_did)
        }
    }

    /** Convert the Protocol Class to Core.Request Class */
    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceSetUser
        return super.toCoreRequest()
    }

    /**
     * super.toResponse runs before the wrapper is built, and the new wrapper replaces any earlier
     * value of response.
     */
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceSetUserResponse(coreResponse)
    }
}
