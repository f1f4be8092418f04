/*
 * Asks the provision server for blocked-country data, sending the app id, timestamp and timezone
 * offset. toCoreRequest sets the getBlockedCountry URL, and toResponse builds
 * GetBlockedCountryResponse after the base handling. On success, that response keeps the whole
 * data object and, separately, its maintenance array.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Get Blocked Country API
 */
class GetBlockedCountry : Provision() {
    lateinit var response: GetBlockedCountryResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getBlockedCountry
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetBlockedCountryResponse(coreResponse)
    }

    class GetBlockedCountryResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var maintenanceInfoJSONArray: JSONArray? = null
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    contentJSONObject.optJSONObject("data")?.let {
                        // When data has no maintenance array this stays null, while data itself is
                        // still stored on the next line.
                        maintenanceInfoJSONArray = it.optJSONArray("maintenance")
                        data = it
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // An exception turns the result into a failure by setting resultCode to -1,
                    // with the exception text kept in resultMsg.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
