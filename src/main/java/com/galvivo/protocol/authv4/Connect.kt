/*
 * Builds the AuthV4 connect request, which adds identity-provider user, id and token, public key
 * URL, signature, salt, timestamp and bundle id to the common device and player keys. The base
 * handling of the reply runs first, then ConnectResponse keeps the reply's data object.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class Connect : AuthV4() {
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
		jsonBody.put (HiveKeys.KEY_player_id)
		jsonBody.put (HiveKeys.KEY_idp_user_id)
		jsonBody.put (HiveKeys.KEY_idp_id)
		jsonBody.put (HiveKeys.KEY_idp_token)
		jsonBody.put (HiveKeys.KEY_public_key_url)
		jsonBody.put (HiveKeys.KEY_signature)
		jsonBody.put (HiveKeys.KEY_salt)
		jsonBody.put (HiveKeys.KEY_timestamp)
		jsonBody.put (HiveKeys.KEY_bundle_id)
	}
	internal override fun toCoreRequest (): Request {
		// Set before delegating, so the base implementation sees the URL already on coreRequest.
		coreRequest.url = UrlManager.AuthV4.connect
		return super.toCoreRequest ()
	}
	internal override fun toResponse (coreResponse: Response) {
		super.toResponse (coreResponse)
		response = ConnectResponse (coreResponse)
	}
	lateinit var response: ConnectResponse
		private set
	class ConnectResponse (coreResponse: Response) : AuthV4.AuthV4Response (coreResponse) {
		var data: JSONObject? = null
		init {
			try {
				// Runs whether or not the call succeeded; a missing or non-object "data" leaves
				// data null, and any exception marks the response failed with code -1 and the
				// exception text.
				data = contentJSONObject.optJSONObject ("data")
			} catch (e: Exception) {
				Logger.protocolLog(e.toString (), Logger.LogType.Warning)
				resultCode = -1
				resultMsg = "[Exception] $e"
			}
		}
	}
}
