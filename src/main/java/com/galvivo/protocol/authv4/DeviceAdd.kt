/*
 * Registers a device for a player: the request sends player id, signature, device key, OS, model,
 * name and did to the device-add URL. On success, the reply's data object yields the new entry's
 * seq and device key.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONObject

class DeviceAdd : AuthV4() {
	init {
		jsonBody.put (HiveKeys.KEY_appid)
		jsonBody.put (HiveKeys.KEY_player_id)
		jsonBody.put (HiveKeys.KEY_signature)
		jsonBody.put (HiveKeys.KEY_device_key)
		jsonBody.put (HiveKeys.KEY_os)
		jsonBody.put (HiveKeys.KEY_device_model)
		jsonBody.put (HiveKeys.KEY_device_name)
		jsonBody.put (HiveKeys.KEY_did)
	}
	internal override fun toCoreRequest (): Request {
		coreRequest.url = UrlManager.AuthV4.deviceAdd
		return super.toCoreRequest ()
	}
	internal override fun toResponse (coreResponse: Response) {
		super.toResponse (coreResponse)
		response = DeviceAddResponse (coreResponse)
	}
	lateinit var response: DeviceAddResponse
		private set
	class DeviceAddResponse (coreResponse: Response) : AuthV4.AuthV4Response (coreResponse) {
		var seq = ""
		var deviceKey = ""
		var data: JSONObject? = null
		init {
			// On a failed result, seq and deviceKey stay empty and data stays null.
			if (isSuccess) {
				try {
					contentJSONObject.apply {
						data = optJSONObject ("data")?.apply {
							// optString returns an empty string when the key is missing, so an
							// absent field reads as "".
							seq = optString ("seq")
							deviceKey = optString ("device_key")
						}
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
