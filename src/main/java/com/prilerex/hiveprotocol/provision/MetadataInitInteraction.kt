/*
 * Fetches initial metadata and spreads it into global Configuration. The constructor lists the
 * body fields, toCoreRequest sets the metadata URL and a JSON content type before the base class
 * signs and encrypts the body, and toResponse parses the reply. When resultCode is 0,
 * MetadataInitInteractionResponse stores the whole data object in Configuration.metaData and
 * copies several fields out of it, so callers read these settings from Configuration rather than
 * from this class.
 */
package com.prilerex.hiveprotocol.provision

import com.prilerex.hivecore.Configuration
import com.prilerex.hivecore.HiveKeys
import com.prilerex.hivecore.Logger
import com.prilerex.hivecore.Request
import com.prilerex.hivecore.Response
import com.prilerex.hivecore.put
import com.prilerex.hiveprotocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class MetadataInitInteraction : Provision() {

    lateinit var response: MetadataInitInteractionResponse
        private set

    init {

        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_device_country)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)

    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.Provision.metadataInitInteraction
        // Set before super so the base class builds the request with this content type.
        coreRequest.contentType = Request.ContentType.JSON
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = MetadataInitInteractionResponse(coreResponse)
    }


    class MetadataInitInteractionResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {

        var maintenanceInfoJSONArray: JSONArray? = null
        var dataJSONObject: JSONObject? = null

        init {
            if (isSuccess) {
                try {
                    contentJSONObject.optJSONObject("data")?.also {

                        dataJSONObject = it
                        Configuration.metaData = it
                        maintenanceInfoJSONArray = it.optJSONArray("maintenance")
                        // Overwritten even when the key is absent, since optString then returns an
                        // empty string.
                        Configuration.hiveCountry = it.optString("hive_country")
                        // timezone and white_list, unlike hive_country, leave the previous
                        // Configuration value in place when missing.
                        it.optJSONObject("timezone")?.let {
                            Configuration.timezone = it
                        }

                        it.optJSONArray("white_list")?.let {
                            Configuration.whiteListDomains = it.toString()
                        }

                        // Defaults to 0 when the key is absent or not a number.
                        val minGooglePlayServices = it.optInt("min_google_play_services", 0)
                        Configuration.minGooglePlayServices = minGooglePlayServices

                        val googleLegacySupport = it.optString("google_legacy_support")
                        // For example "1" or "TRUE" gives true, while "True", "0" or a missing key
                        // gives false.
                        Configuration.googleLegacySupport = convertProvisionFlagResponse(googleLegacySupport)

                        Configuration.gameId = it.optString("game_id")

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
