/*
 * Adapts a dynamically loaded X module to the AuthV4 provider interface as a singleton, in the
 * same way as the VK adapter. The module is looked up once and cached. Login needs that module and
 * a non-blank client id from getXClientId, then signs in from the most recent activity and stores
 * the returned id, name and access token. Logout clears only local state, and friend lists are
 * always reported as unsupported.
 */
package com.galvivo.authv4.provider

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderX

object AuthV4ProviderX : AuthV4ProviderAdapter(AuthV4.ProviderType.X) {

	@get:JvmName("cachedProviderX") // getProviderX() below has the getter's JVM name
	private val providerX: ProviderX? by lazy {
		val xModule = getXModule()
		xModule
	}

	private fun getXModule(): ProviderX? {
		val x = HiveModuleManager.getHiveModule(ProviderX::class.java.name) as? ProviderX
		return x
	}

	private fun getProviderX(): ProviderX? = providerX

	override fun isProvisionalKey(): Boolean {
		val x = getProviderX()
		// A missing module gives a null id here, so the check returns false.
		if (!x?.getXClientId().isNullOrBlank())
			return true
		return false
	}

	override fun login(listener: ProviderLoginListener) {
		LoggerImpl.d("[AuthV4ProviderX] X Login")
		// Module, key and activity are checked in that order, and each failure calls the listener
		// directly and returns.
		getProviderX() ?: run {
			LoggerImpl.w("[AuthV4ProviderX] login - X does not exist.")
			listener.onProviderLoginListener(
				ResultAPI(
					-13,
					ResultAPI.Code.CommonLibraryMissing,
					"X does not exist."
				)
			)
			return
		}

		if (!isProvisionalKey()) {
			LoggerImpl.w("[AuthV4ProviderX] login - Provisional key does not exist.")
			listener.onProviderLoginListener(
				ResultAPI(
					-1,
					ResultAPI.Code.AuthV4ProviderMissingKey,
					"Provisional key does not exist"
				)
			)
			return
		}

		val activity: Activity = HiveActivity.getRecentActivity() ?: return listener.onProviderLoginListener(ResultAPI(ResultAPI.Code.AuthV4ProviderLoginError, "no activity to sign in from"))
		getProviderX()?.login(
			activity
		) { id: String?, name: String?, accessToken: String?, errorMessage: String? ->
			if (id.isNullOrBlank() || accessToken.isNullOrBlank()) {
				LoggerImpl.d("[Provider X] Login, fail to receive accessToken.")
				toMainThread(
					ResultAPI(
						-6,
						ResultAPI.Code.AuthV4ProviderLoginCancel,
						errorMessage
					), listener
				)
			} else {
				LoggerImpl.d("[AuthV4ProviderX] Login success.\n    id: ${id}\n    name: ${name}\n")
				userToken = accessToken
				myProviderInfo.providerUserId = id
				userName = name
				isLogIn = true
				toMainThread(ResultAPI(), listener)
			}
		} ?: run {
			// Reached when the safe call on the cached module yields null, reporting the same
			// result as the first check.
			listener.onProviderLoginListener(
				ResultAPI(
					-13,
					ResultAPI.Code.CommonLibraryMissing,
					"X does not exist."
				)
			)
		}
	}

	override fun logout(listener: ProviderLogoutListener) {
		LoggerImpl.w(AuthV4.TAG, "[Provider X] Logout")
		// The X module is not called; only local fields are reset before the success result is
		// posted.
		userToken = null
		myProviderInfo.providerUserId = ""
		userName = null
		isLogIn = false
		mainThreadHandler.post {
			LoggerImpl.d(AuthV4.TAG, "[Provider X] logout success.")
			toMainThread(ResultAPI(), listener)
		}
	}

	override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
		// The removal flag is ignored, so both overloads behave the same.
		logout(logoutListener)
	}

	override fun getFriends(listener: ProviderFriendsListener) {
		LoggerImpl.w(AuthV4.TAG, "[Provider X] GetFriends - not supported provider.")
		mainThreadHandler.post {
			listener.onProviderFriendsListener(
				ResultAPI(
					-2,
					ResultAPI.Code.AuthV4NotSupportedProviderType,
					"[Provider X] GetFriends - not supported provider."
				), null
			)
		}
	}
}
