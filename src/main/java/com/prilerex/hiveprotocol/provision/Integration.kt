/*
 * Sends the integration provisioning request, which carries device, locale, app and advertising
 * identifiers, and parses the reply. As with the other provision calls, the body is filled at
 * construction, toCoreRequest adds the integration URL before the base class signs and encrypts
 * it, and toResponse builds IntegrationResponse. That response also has a side effect: a mirror
 * object in the reply replaces UrlManager.mirrorUrl.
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

class Integration : Provision() {

    lateinit var response: IntegrationResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_device_country)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_app_version)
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

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.integration
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = IntegrationResponse(coreResponse)
    }


    class IntegrationResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {

        /**
         * Empty by default; optString also yields an empty string when the reply has no did.
         */
        var did = ""
        var maintenanceInfoJSONArray: JSONArray? = null
        var mirrorDomainJSONObject: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    contentJSONObject.optJSONObject("data")?.also {
                        did = it.optString("did")
                        maintenanceInfoJSONArray = it.optJSONArray("maintenance")
                        mirrorDomainJSONObject = it.optJSONObject("mirror")
                        // UrlManager.mirrorUrl is replaced only when a mirror object is present,
                        // so an earlier value survives replies without one.
                        mirrorDomainJSONObject?.let {
                            UrlManager.mirrorUrl = it
                        }
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // An exception while reading turns a success into a failure, though fields
                    // assigned before the throw keep their values.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
