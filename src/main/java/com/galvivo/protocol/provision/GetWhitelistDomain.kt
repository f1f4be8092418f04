/*
 * Builds the provision request for the whitelist-domain endpoint and parses its reply. The
 * constructor fills the JSON body, toCoreRequest sets the URL before the shared Provision signing
 * and encryption, and toResponse wraps the decrypted reply in GetWhitelistDomainResponse, which
 * copies the white_list array into Configuration.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

class GetWhitelistDomain : Provision() {

    /**
     * Set only by toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: GetWhitelistDomainResponse
        private set

    init {

        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_os)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_device_country)
        jsonBody.put(HiveKeys.KEY_os_version)
        jsonBody.put(HiveKeys.KEY_os_api_level)

        jsonBody.put(HiveKeys.KEY_timestamp)
        jsonBody.put(HiveKeys.KEY_timezone_offset)
        jsonBody.put(HiveKeys.KEY_hive_certification_key)
    }

    override fun toCoreRequest(): Request {
        // The URL must be set before super, which builds the final request from coreRequest.
        coreRequest.url = UrlManager.Provision.getWhitelistDomain
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetWhitelistDomainResponse(coreResponse)
    }


    class GetWhitelistDomainResponse(coreResponse: Response) : ProvisionResponse(coreResponse) {
        var whiteListJSONArray: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    // A missing data object or white_list array leaves this null and
                    // Configuration.whiteListDomains unchanged.
                    whiteListJSONArray = contentJSONObject.optJSONObject("data")?.optJSONArray("white_list")?.also {
                        Configuration.whiteListDomains = it.toString()
                    }
                } catch (e: Exception) {
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    // Forces isSuccess to false, since isSuccess checks resultCode == 0.
                    resultCode = -1
                    resultMsg = "[Exception] $e"
                }
            }
        }
    }
}
