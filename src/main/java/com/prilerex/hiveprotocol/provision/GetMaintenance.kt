/*
 * Requests maintenance information through the shared Provision pipeline and exposes the parsed
 * reply. The init block lists the body fields, toCoreRequest points the request at the maintenance
 * URL, and toResponse must run before response is read.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class GetMaintenance : Provision() {

    lateinit var response: GetMaintenanceResponse
        private set

    init {
        // Each put is given only a key, so the value for that field comes from the put extension,
        // not from this class.
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.getMaintenance
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetMaintenanceResponse(coreResponse)
    }


    class GetMaintenanceResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var maintenanceInfoJSONArray: JSONArray? = null
        /**
         * Holds the whole data object; it stays null when the reply lacks one or resultCode is not
         * 0.
         */
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    // This local val shadows the property, so the this.data assignment below is
                    // needed; maintenance is read only when data exists.
                    val data = contentJSONObject.optJSONObject("data")?.also {
                        maintenanceInfoJSONArray = it.optJSONArray("maintenance")
                    }
                    this.data = data

                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
