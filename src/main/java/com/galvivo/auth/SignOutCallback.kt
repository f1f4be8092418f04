/*
 * Handles the login-center sign-out response in two checks: the transport result first, then the
 * server's own success flag. Failure at either check goes to onLogoutFinish with an errno and
 * error description. On success, all six stored guest and account vid, type and session values are
 * blanked and written out. An account user with a uid then gets the Hive logout dialog, whose
 * listener completes the logout. Everyone else finishes at once.
 */
package com.galvivo.auth

import com.galvivo.protocol.logincenter.SignOut
import com.galvivo.Auth
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.ui.HiveUiActivity

internal class SignOutCallback(
    private val fApiName: String,
    private val listener: Auth.AuthLogoutListener
) : (SignOut) -> Unit {
    override fun invoke(signOut: SignOut) {
        if (signOut.response.result.isSuccess) {
            if (signOut.response.isSuccess) {
                // The session is read before the keys are blanked below; reading it afterwards
                // would make every user count as a guest.
                val session = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_SESSION_KEY)
                // Without an account session key the user was signed in as a guest
                val isGuest = session.isNullOrBlank()

                Property.INSTANCE.setValue(AuthKeys.GUEST_VID, "")
                Property.INSTANCE.setValue(AuthKeys.GUEST_VID_TYPE, "")
                Property.INSTANCE.setValue(AuthKeys.GUEST_SESSION_KEY, "")

                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID, "")
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_VID_TYPE, "")
                Property.INSTANCE.setValue(AuthKeys.ACCOUNT_SESSION_KEY, "")
                Property.INSTANCE.writeProperties()

                val currentAccount = AuthImpl.currentAccount
                // Example: a session of "abc" and a uid of "123" launch the dialog and return,
                // leaving currentAccount and loginType to SignOutCompleteListener. A blank session
                // or uid falls through.
                if (currentAccount != null && currentAccount.uid.isNullOrBlank().not() && !isGuest) {
                    HiveUiActivity.launch(
                        HiveActivity.recentActivity,
                        SignOutActivityLifecycle(fApiName, listener)
                    )
                    return
                }

                AuthImpl.currentAccount = null
                // GUEST when no account session was stored; otherwise ACCOUNT (a session existed
                // but there was no account or uid).
                AuthImpl.loginType = if (isGuest) Auth.LoginType.GUEST else Auth.LoginType.ACCOUNT
                AuthImpl.onLogoutFinish(
                    ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[signOut] success"),
                    fApiName,
                    listener
                )
            } else {
                val errorDescription =
                    "(errno: " + signOut.response.errno + ", error: " + signOut.response.error + ")"
                val error = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthNetworkErrorLoginCenterSignOut, errorDescription
                )
                AuthImpl.onLogoutFinish(
                    error,
                    fApiName,
                    listener
                )
            }
        } else {
            // A transport failure has no server errno, so fixed text is used.
            val errorDescription = "(errno: null, error: Network error)"
            val error = ResultAPI(
                ResultAPI.NETWORK,
                ResultAPI.Code.AuthNetworkErrorLoginCenterSignOut, errorDescription
            )
            AuthImpl.onLogoutFinish(
                error,
                fApiName,
                listener
            )
        }
    }
}
