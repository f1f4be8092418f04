/*
 * When invoked, starts a login through AuthImpl.login with the stored login type and listener.
 */
package com.galvivo.auth

import com.galvivo.Auth

internal class LoginFinishCallback(
	private val loginType: Auth.LoginType,
	private val listener: Auth.AuthLoginListener
) : () -> Unit {

	override fun invoke() {
		AuthImpl.login(loginType = loginType, listener = listener)
	}
}
