/*
 * Turns the pre-login response into the initialization result. A transport failure reports an init
 * failure with an empty message. Otherwise it reports success, upgrading to an authorized ACCOUNT
 * login when the server returns non-blank vid, platform and uid.
 */
package com.galvivo.auth

import com.galvivo.protocol.logincenter.PreLogin
import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.base.Property

internal class ProcessLoginTypeCallback(
	private val localIsAuthorized: Boolean,
	private val did: String,
	private val isPGSLogin: Boolean,
	private val playerName: String,
	private val playerId: String
) : (PreLogin) -> Unit {

	override fun invoke(it: PreLogin) {
		if (it.response.result.isSuccess) {
			var isAuthorized = localIsAuthorized
			var loginType = Auth.LoginType.GUEST
			if (it.response.isSuccess) {
				// If any of the three is blank, the result keeps GUEST and the local isAuthorized
				// value; "true" is stored only on upgrade.
				if (!it.response.vid.isBlank() && !it.response.platform.isBlank() && !it.response.uid.isBlank()) {
					isAuthorized = true
					loginType = Auth.LoginType.ACCOUNT
					Property.INSTANCE.setValue(AuthKeys.IS_AUTHORIZED, "true")
					Property.INSTANCE.writeProperties()
				}
			}

			AuthImpl.onInitializeSuccess(
				Auth.AuthInitResult(
					isAuthorized,
					loginType,
					did,
					isPGSLogin,
					playerName,
					playerId
				)
			)
		} else {
			AuthImpl.onInitializeFail(
				ResultAPI(
					ResultAPI.UNDEFINED,
					ResultAPI.Code.AuthNetworkErrorProcessLoginType,
					""
				)
			)
		}
	}
}
