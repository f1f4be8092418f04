/*
 * Registers a device for a player and reads back its sequence number and device key. The body
 * mixes app and player identity with the device key, OS, model and name. toCoreRequest sets the
 * device-add URL and delegates, and toResponse stores a DeviceAddResponse once the base class has
 * processed the reply.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Logger.LogType
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONObject

/**
 * 기기 추가
 */
class DeviceAdd : AuthV4()
{
    class DeviceAddResponse(coreResponse: Response) : AuthV4Response(coreResponse)
    {
        var seq:        String   = ""
        var deviceKey:  String   = ""
        var data:       JSONObject? = null

        init
        {
            // Parsing is skipped when the call failed, which leaves seq and deviceKey as "" and
            // data as null.
            if (isSuccess()) {
                try
                {
                    data = contentJSONObject.optJSONObject("data")
                    if (data != null)
                    {
                        // seq is read as a string even if the server sends a number, because
                        // optString converts it: 5 becomes "5".
                        seq        = data!!.optString("seq")
                        deviceKey  = data!!.optString("device_key")
                    }
                }
                catch (e: Exception)
                {
                    Logger.protocolLog("$e", LogType.Warning)

                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    // Json Body
    init
    {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_player_id)
        jsonBody.put(HiveKeys.KEY_signature)

        jsonBody.put(HiveKeys.KEY_device_key)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_device_name)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceAdd
        return super.toCoreRequest()
    }

    lateinit var response: DeviceAddResponse
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceAddResponse(coreResponse)
    }
}
