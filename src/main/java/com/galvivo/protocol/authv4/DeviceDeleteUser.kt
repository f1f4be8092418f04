/*
 * Sends a device-delete-user request with app id, player id, signature and did, and wraps the
 * reply in a response type that adds no fields of its own.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class DeviceDeleteUser : AuthV4() {
	init {
		jsonBody.put (HiveKeys.KEY_appid)
		jsonBody.put (HiveKeys.KEY_player_id)
		jsonBody.put (HiveKeys.KEY_signature)
		jsonBody.put (HiveKeys.KEY_did)
	}
	internal override fun toCoreRequest (): Request {
		coreRequest.url = UrlManager.AuthV4.deviceDeleteUser
		return super.toCoreRequest ()
	}
	internal override fun toResponse (coreResponse: Response) {
		// The base handling runs first, then the typed response is stored; response stays unset
		// until this runs.
		super.toResponse (coreResponse)
		response = DeviceDeleteUserResponse (coreResponse)
	}
	lateinit var response: DeviceDeleteUserResponse
		private set
	class DeviceDeleteUserResponse (coreResponse: Response) : AuthV4.AuthV4Response (coreResponse) {

	}
}
