/*
 * Performs the integration provision call with the app, device, OS and locale keys registered in
 * init. It parses the reply into a device id, a maintenance list and mirror domain settings.
 * toCoreRequest sets the integration URL on coreRequest before delegating to the base class.
 * toResponse is the only place response is assigned, so it must run before response is read.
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

class Integration : Provision() {

    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_app_version_display)
        jsonBody.put(HiveKeys.KEY_device_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)
        jsonBody.put(HiveKeys.KEY_device_model)
        jsonBody.put(HiveKeys.KEY_advertising_id)
        jsonBody.put(HiveKeys.KEY_android_id)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_agreement)
        jsonBody.put(HiveKeys.KEY_download)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    class IntegrationResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {

        var dataJSONObject: JSONObject? = null
        var maintenanceInfoJSONArray: JSONArray? = null
        var mirrorDomainJSONObject: JSONObject? = null
        var did: String = ""

        init {
            if (isSuccess) {
                try {
                    // Only a successful result that carries a "data" object reaches setData;
                    // otherwise every field keeps its default. An exception during parsing sets
                    // resultCode to -1 and stores its text in resultMsg.
                    contentJSONObject.optJSONObject("data")?.let {
                        setData(it)
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }

        @Throws(Exception::class)
        fun setData(data: JSONObject) {
            dataJSONObject = data
            // optString gives "" for a missing key but the text "null" for an explicit JSON null,
            // so both cases end up as the empty string here.
            did = data.optString("did").takeIf { it != "null" } ?: ""
            // A missing or wrongly typed "maintenance" array or "mirror" object yields null rather
            // than throwing.
            maintenanceInfoJSONArray = data.optJSONArray("maintenance")
            mirrorDomainJSONObject = data.optJSONObject("mirror")
        }
    }

    lateinit var response: IntegrationResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.apply { url = UrlManager.Provision.integration }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IntegrationResponse(coreResponse)
    }
}
