/*
 * Handles the guest login response and ends the login flow in AuthImpl with a result chosen from
 * that response. A failed transport gives a network error. Server success stores the guest vid, a
 * "v1" type and the session key, clears the account fields, sets the current account and reports
 * success. Errno 10 clears the stored guest fields and reports an invalid session. Errno 2000
 * opens a blacklist dialog. Any other errno reports a failed server response. Every branch except
 * the blacklist one sets isLoginInProgress to false before onLoginFinish.
 */
package com.galvivo.auth

import com.galvivo.protocol.logincenter.GuestLogin
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity

internal class InternalGuestLoginCallback(
	private val fApiName: String,
	private val listener: Auth.AuthLoginListener
) : (GuestLogin) -> Unit {

	override fun invoke(it: GuestLogin) {
		// The outer check is the transport result and the inner one is the server's own status;
		// the success path needs both.
		if (it.response.result.isSuccess) {
			// Read before any writes, so the success and invalid-session branches can put the
			// device id into the account.
			val did = Property.INSTANCE.getValue(AuthKeys.DID)
			if (it.response.isSuccess) {
				Property.INSTANCE.setValue(AuthKeys.GUEST_VID, it.response.guestVid)
				Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "v1")
				Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, it.response.guestSessionkey)

				Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
				Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
				Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
				Property.INSTANCE.writeProperties()

				LoggerImpl.i(Auth.TAG, "[Login] [internalGuestLogin] success")

				// loginType becomes AUTO, while onLoginFinish is still told the attempt was a
				// GUEST login.
				AuthImpl.loginType = Auth.LoginType.AUTO
				AuthImpl.setCurrentAccount(Auth.Account(it.response.guestVid, null, did, it.response.guestSessionkey))
				AuthImpl.isLoginInProgress = false

				// errno 2300 marks a refund user
				AuthImpl.onLoginFinish(
					ResultAPI(
						ResultAPI.SUCCESS,
						if (it.response.errno == 2300) ResultAPI.Code.RefundUser else ResultAPI.Code.Success,
						"[Login] [internalGuestLogin] success"
					), Auth.LoginType.GUEST, AuthImpl.currentAccount, null, fApiName, listener
				)
			} else {
				if (it.response.errno == 10) {
					Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
					Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
					Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")
					Property.INSTANCE.writeProperties()

					LoggerImpl.w(Auth.TAG, "[Login] [internalGuestLogin] invalid session")

					// With the guest session dropped, loginType becomes ACCOUNT and the account
					// keeps the returned vid but no session key.
					AuthImpl.loginType = Auth.LoginType.ACCOUNT
					AuthImpl.setCurrentAccount(Auth.Account(it.response.guestVid, null, did, null))
					AuthImpl.isLoginInProgress = false

					AuthImpl.onLoginFinish(
						ResultAPI(
							ResultAPI.INVALID_SESSION,
							ResultAPI.Code.AuthInvalidGuestSession,
							"[Login] [internalGuestLogin] invalid session"
						), Auth.LoginType.GUEST, AuthImpl.currentAccount, null, fApiName, listener
					)
				} else if (it.response.errno == 2000) {
					val message = "[Login] [internalGuestLogin] black list user : ${it.response.block_message}"
					LoggerImpl.w(Auth.TAG, message)

					val model = MaintenanceDialog.MaintenanceModel(
						title = it.response.block_title,
						message = it.response.block_message,
						htmlMessage = it.response.block_html_message,
						button = it.response.block_button,
						action = when (it.response.block_action) {
							1 -> MaintenanceDialog.MaintenanceActionType.EXIT
							2 -> MaintenanceDialog.MaintenanceActionType.DONE
							else -> MaintenanceDialog.MaintenanceActionType.DONE
						},
						url = "",
						remainingTime = -1,
						customerButton = it.response.block_customerButton,
						customerLink = it.response.block_customerLink,
						dialogType = MaintenanceDialog.MaintenanceDialogType.BLACKLIST
					)

					// This branch neither clears isLoginInProgress nor calls onLoginFinish here;
					// the model, response, did, message, API name and listener go to the launched
					// callback.
					HiveUiActivity.launch(
						HiveActivity.getRecentActivity(), InternalGuestLoginBlacklistCallback(
							model, it, did, message, fApiName, listener
						)
					)
				} else {
					LoggerImpl.w(Auth.TAG, "[Login] [internalGuestLogin] guest login developer error.")
					AuthImpl.isLoginInProgress = false
					// No account is passed here, unlike the success and invalid-session branches.
					AuthImpl.onLoginFinish(
						ResultAPI(
							ResultAPI.RESPONSE_FAIL,
							ResultAPI.Code.AuthServerResponseNotSuccessful,
							"[Login] [internalGuestLogin] guest login developer error."
						), Auth.LoginType.GUEST, null, null, fApiName, listener
					)
				}
			}
		} else {
			LoggerImpl.w(Auth.TAG, "[Login] [internalGuestLogin] network error.")
			AuthImpl.isLoginInProgress = false
			AuthImpl.onLoginFinish(
				ResultAPI(
					ResultAPI.NETWORK,
					ResultAPI.Code.AuthNetworkErrorGuestLogin,
					"[Login] [internalGuestLogin] network error."
				), Auth.LoginType.GUEST, null, null, fApiName, listener
			)
		}
	}
}
