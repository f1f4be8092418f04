/*
 * Handles a logout response by clearing the stored guest and account vid, type and session key
 * fields and writing them out, whatever the response holds. If the current account has a non-blank
 * uid, a UI activity shows a logout dialog. The account is cleared, loginType set to ACCOUNT and
 * success reported only after the dialog's listener fires. Otherwise the same three steps run at
 * once. Both paths report success.
 */
package com.galvivo.auth

import android.app.Activity
import android.os.Bundle
import com.galvivo.protocol.logincenter.Logout
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.base.Property
import com.galvivo.social.SocialDialog
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class LogoutCallback(
	private val fApiName: String,
	private val listener: Auth.AuthLogoutListener?
) : (Logout) -> Unit {

	override fun invoke(it: Logout) {
		Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
		Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
		Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")

		Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
		Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
		Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
		Property.INSTANCE.writeProperties()

		// Read before setCurrentAccount(null) runs, so the uid check still sees the account being
		// logged out.
		val currentAccount = AuthImpl.currentAccount
		// accounts with a uid get the logout dialog before finishing
		if (currentAccount != null && !currentAccount.uid.isNullOrBlank()) {
			HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
				lateinit var socialDialog: SocialDialog
				override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
					super.onCreate(activity, savedInstanceState)
					socialDialog = SocialDialog.logoutHive(activity, object : SocialHive.ShowHiveDialogDataListener {
						// The dialog's result and data are ignored; any outcome completes the
						// logout as success and finishes the activity.
						override fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?) {
							AuthImpl.setCurrentAccount(null)
							AuthImpl.loginType = Auth.LoginType.ACCOUNT
							AuthImpl.onLogoutFinish(
								ResultAPI(
									ResultAPI.SUCCESS, ResultAPI.Code.Success, "[logout] success"
								),
								fApiName,
								listener
							)

							activity.finish()
						}
					})

					socialDialog.show()
				}

				// If the activity is destroyed before the dialog listener runs, this code never
				// calls onLogoutFinish.
				override fun onDestroy(activity: Activity) {
					if (!isCalledFinish()) {
						socialDialog.dismiss()
					}

					super.onDestroy(activity)
				}
			})
		} else {
			AuthImpl.setCurrentAccount(null)
			AuthImpl.loginType = Auth.LoginType.ACCOUNT
			AuthImpl.onLogoutFinish(
				ResultAPI(
					ResultAPI.SUCCESS, ResultAPI.Code.Success, "[logout] success"
				),
				fApiName,
				listener
			)
		}
	}
}
