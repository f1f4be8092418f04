/*
 * Fetches a player's registered devices: the request sends app id, player id and did. On success,
 * the reply's data object supplies the player id, the phone code and number, and a device array.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject

class DeviceGet : AuthV4() {
	init {
		jsonBody.put (HiveKeys.KEY_appid)
		jsonBody.put (HiveKeys.KEY_player_id)
		jsonBody.put (HiveKeys.KEY_did)
	}
	internal override fun toCoreRequest (): Request {
		coreRequest.url = UrlManager.AuthV4.deviceGet
		return super.toCoreRequest ()
	}
	internal override fun toResponse (coreResponse: Response) {
		super.toResponse (coreResponse)
		response = DeviceGetResponse (coreResponse)
	}
	lateinit var response: DeviceGetResponse
		private set
	class DeviceGetResponse (coreResponse: Response) : AuthV4.AuthV4Response (coreResponse) {
		var playerId: Long = 0
		var phoneCode = ""
		var phoneNumber = ""
		var device: JSONArray? = null
		var data: JSONObject? = null
		init {
			if (isSuccess) {
				try {
					contentJSONObject.apply {
						// Example: {"data":{"player_id":7,"device":[...]}} gives playerId 7, empty
						// phone strings and the device array; without "data", every field keeps
						// its default.
						data = optJSONObject ("data")?.apply {
							playerId = optLong ("player_id")
							phoneCode = optString ("phone_code")
							phoneNumber = optString ("phone_number")
							device = optJSONArray ("device")
						}
					}
				} catch (e: Exception) {
					// Any parse exception turns the response into a failure with code -1 and the
					// exception text as its message.
					Logger.protocolLog(e.toString (), Logger.LogType.Warning)
					resultCode = -1
					resultMsg = "[Exception] $e"
				}
			}
		}
	}
}
