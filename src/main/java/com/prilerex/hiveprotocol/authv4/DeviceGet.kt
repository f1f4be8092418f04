/*
 * Looks up a player's device list and phone details with a request that carries only the app id
 * and player id. toCoreRequest sets the device-get URL before delegating. toResponse wraps the
 * reply in DeviceGetResponse, whose init copies fields out of "data" only on success.
 */
package com.prilerex.hiveprotocol.authv4

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Logger.LogType
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * 기기 조회
 */
class DeviceGet : AuthV4()
{
    class DeviceGetResponse(coreResponse: Response) : AuthV4Response(coreResponse)
    {
        var phoneCode:   String = ""
        var phoneNumber: String = ""
        var playerId:    Long = 0
        var device:      JSONArray? = null
        var data:        JSONObject? = null

        init
        {
            if (isSuccess()) {
                try
                {
                    data = contentJSONObject.optJSONObject("data")
                    // Without "data", playerId stays 0, the phone fields stay "" and device stays
                    // null. optJSONArray also gives null when "device" is present but is not an
                    // array.
                    if (data != null)
                    {
                        playerId    = data!!.optLong("player_id")
                        phoneCode   = data!!.optString("phone_code")
                        phoneNumber = data!!.optString("phone_number")
                        device      = data!!.optJSONArray("device")
                    }
                }
                catch (e: Exception)
                {
                    Logger.protocolLog("$e", LogType.Warning)

                    // Any parsing exception overwrites resultCode with -1 and resultMsg with the
                    // exception text.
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
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.AuthV4.deviceGet
        return super.toCoreRequest()
    }

    lateinit var response: DeviceGetResponse
    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = DeviceGetResponse(coreResponse)
    }
}
