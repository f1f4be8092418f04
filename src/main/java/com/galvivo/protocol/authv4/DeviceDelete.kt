/*
 * Sends a device-delete request carrying app id, player id, a seq key and did; the reply gets no
 * extra parsing, so callers check the base response fields.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class DeviceDelete : AuthV4() {
	init {
		jsonBody.put (HiveKeys.KEY_appid)
		jsonBody.put (HiveKeys.KEY_player_id)
		jsonBody.put (HiveKeys.KEY_seq)
		jsonBody.put (HiveKeys.KEY_did)
	}
	internal override fun toCoreRequest (): Request {
		// Set before delegating, so the base implementation sees the URL already on coreRequest.
		coreRequest.url = UrlManager.AuthV4.deviceDelete
		return super.toCoreRequest ()
	}
	internal override fun toResponse (coreResponse: Response) {
		super.toResponse (coreResponse)
		response = DeviceDeleteResponse (coreResponse)
	}
	lateinit var response: DeviceDeleteResponse
		private set
	class DeviceDeleteResponse (coreResponse: Response) : AuthV4.AuthV4Response (coreResponse) {

	}
}
