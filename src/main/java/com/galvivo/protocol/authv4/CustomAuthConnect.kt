/*
 * Builds the AuthV4 custom-auth connect request from the device keys, hive_country (where the
 * sibling requests send country), the player id and the custom auth key. The reply's data object
 * then supplies the player id and the identity-provider user and provider ids.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class CustomAuthConnect : AuthV4() {
	init {
		jsonBody.put (HiveKeys.KEY_appid)
		jsonBody.put (HiveKeys.KEY_did)
		jsonBody.put (HiveKeys.KEY_sdk_version)
		jsonBody.put (HiveKeys.KEY_os_version)
		jsonBody.put (HiveKeys.KEY_os_api_level)
		jsonBody.put (HiveKeys.KEY_os)
		jsonBody.put (HiveKeys.KEY_device_model)
		jsonBody.put (HiveKeys.KEY_hive_country)
		jsonBody.put (HiveKeys.KEY_game_language)
		jsonBody.put (HiveKeys.KEY_player_id)
		jsonBody.put (HiveKeys.KEY_custom_auth_key)
	}
	internal override fun toCoreRequest (): Request {
		coreRequest.url = UrlManager.AuthV4.customAuthConnect
		return super.toCoreRequest ()
	}
	internal override fun toResponse (coreResponse: Response) {
		super.toResponse (coreResponse)
		response = CustomAuthConnectResponse (coreResponse)
	}
	lateinit var response: CustomAuthConnectResponse
		private set
	class CustomAuthConnectResponse (coreResponse: Response) : AuthV4.AuthV4Response (coreResponse) {
		/**
		 * Declared above the init block so these defaults are set first; Kotlin runs initializers
		 * in textual order, and moving them below would overwrite the parsed values.
		 */
		var idpUserId = ""
		var idpId = ""
		var playerId: Long = 0
		var data: JSONObject? = null
		init {
			try {
				// apply returns the object itself, so data holds it; without "data" all three
				// fields keep their defaults, and a missing player_id reads as 0.
				data = contentJSONObject.optJSONObject ("data")?.apply {
					playerId = optLong ("player_id")
					idpUserId = optString ("idp_user_id")
					idpId = optString ("idp_id")
				}
			} catch (e: Exception) {
				Logger.protocolLog(e.toString (), Logger.LogType.Warning)
				resultCode = -1
				resultMsg = "[Exception] $e"
			}
		}
	}
}
