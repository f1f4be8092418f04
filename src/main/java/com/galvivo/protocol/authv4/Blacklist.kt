/*
 * Builds the AuthV4 blacklist request: the constructor registers the app, device and player keys
 * on the inherited JSON body, toCoreRequest sets the blacklist URL, and toResponse stores the
 * reply in a response type that adds no fields.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class Blacklist : AuthV4() {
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
	}
	internal override fun toCoreRequest (): Request {
		coreRequest.url = UrlManager.AuthV4.blacklist
		return super.toCoreRequest ()
	}
	internal override fun toResponse (coreResponse: Response) {
		super.toResponse (coreResponse)
		response = BlacklistResponse (coreResponse)
	}
	/**
	 * Set only in toResponse; reading it before then throws UninitializedPropertyAccessException.
	 */
	lateinit var response: BlacklistResponse
		private set
	class BlacklistResponse (coreResponse: Response) : AuthV4.AuthV4Response (coreResponse) {

	}
}
