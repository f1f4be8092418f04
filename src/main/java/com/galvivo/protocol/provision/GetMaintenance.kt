/*
 * Requests maintenance information for the app. The init block registers the request keys.
 * toCoreRequest points the shared coreRequest at the maintenance URL before the base class builds
 * the Request. toResponse then wraps the reply in GetMaintenanceResponse, which reads the
 * "maintenance" array from the "data" object.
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

class GetMaintenance : Provision() {

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_app_version_display)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    class GetMaintenanceResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var maintenanceInfoJSONArray: JSONArray? = null
        var data: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    // On success, a missing "data" object leaves both fields null. Any exception
                    // raised while reading the content is turned into resultCode -1, with the
                    // exception text in resultMsg, instead of escaping the constructor.
                    data = contentJSONObject.optJSONObject("data")
                    data?.apply { maintenanceInfoJSONArray = optJSONArray("maintenance") }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }

    /**
     * Assigned only in toResponse, so reading it before a reply has been handled throws
     * UninitializedPropertyAccessException.
     */
    lateinit var response: GetMaintenanceResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.apply { url = UrlManager.Provision.getMaintenance }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetMaintenanceResponse(coreResponse)
    }
}
