/*
 * Sends the custom-auth sign-in request, carrying the custom auth key and agreement but no player
 * id. On success it reads an authorization code, a data list and the under-13 age-gate flag. The
 * flag is also copied into the shared Configuration, so other code sees it once this response is
 * built.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class CustomAuthSignInIdp : AuthV4() {
	init {
		jsonBody.put (HiveKeys.KEY_appid)
		jsonBody.put (HiveKeys.KEY_did)
		jsonBody.put (HiveKeys.KEY_sdk_version)
		jsonBody.put (HiveKeys.KEY_os_version)
		jsonBody.put (HiveKeys.KEY_os_api_level)
		jsonBody.put (HiveKeys.KEY_os)
		jsonBody.put (HiveKeys.KEY_device_model)
		jsonBody.put (HiveKeys.KEY_country)
		jsonBody.put (HiveKeys.KEY_game_language)
		jsonBody.put (HiveKeys.KEY_custom_auth_key)
		jsonBody.put (HiveKeys.KEY_agreement)
	}
	internal override fun toCoreRequest (): Request {
		coreRequest.url = UrlManager.AuthV4.customAuthSignInIdp
		return super.toCoreRequest ()
	}
	internal override fun toResponse (coreResponse: Response) {
		super.toResponse (coreResponse)
		response = CustomAuthSignInIdpResponse (coreResponse)
	}
	lateinit var response: CustomAuthSignInIdpResponse
		private set
	class CustomAuthSignInIdpResponse (coreResponse: Response) : AuthV4.AuthV4Response (coreResponse) {
		var authorizationCode = ""
		var list: JSONArray? = null
		var data: JSONObject? = null
		var ageGateU13 = false
		init {
			if (isSuccess) {
				try {
					contentJSONObject.apply {
						// list is read from inside data, while policy and authorization_code come
						// from the top level of the content.
						data = optJSONObject ("data")?.apply { list = optJSONArray ("list") }
						// Example: {"policy":{"age_gate_u13":true}} gives true; a missing policy
						// object or flag gives false, which is still written to Configuration,
						// replacing any earlier value.
						ageGateU13 = optJSONObject ("policy")?.optBoolean ("age_gate_u13", false) ?: false
						Configuration.ageGateU13 = ageGateU13
						authorizationCode = optString ("authorization_code")
					}
				} catch (e: Exception) {
					Logger.protocolLog(e.toString (), Logger.LogType.Warning)
					resultCode = -1
					resultMsg = "[Exception] $e"
				}
			}
		}
	}
}
