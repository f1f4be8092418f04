/*
 * Handles the outcome of a guest sign-in, invoked as a function with the result, the SignIn
 * request and optional player info. A success with info stores the serialized info in Property,
 * sets it on AuthV4Impl and finishes sign-in with a default result. Failures branch on errorCode:
 * BLACKLIST shows a dialog whose listener finishes sign-in, INVALID_SESSION signs out, and
 * anything else clears the player info and finishes with the error.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.SignIn
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.base.Property

internal class SignInGuestCallback(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?
) : (ResultAPI, SignIn, AuthV4.PlayerInfo?) -> Unit {
    override fun invoke(
        resultApi: ResultAPI,
        signIn: SignIn,
        info: AuthV4.PlayerInfo?
    ) {
        // A success that arrives without player info is handled by the failure branches below.
        if (resultApi.isSuccess && info != null) {
            val serialize = info.serialize()
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, serialize)
            Property.INSTANCE.writeProperties()
            AuthV4Impl.setPlayerInfo(info)
            AuthV4Impl.onSignInFinish(ResultAPI(), info, fApiName, listener)
        } else {
            if (resultApi.errorCode == ResultAPI.BLACKLIST) {
                // Show the blacklist dialog, then finish sign-in with its result
                AuthV4Network.showBlacklistDialog(
                    signIn.response,
                    resultApi,
                    SignInGuestMaintenanceListener(fApiName, resultApi, info, listener)
                )
            } else if (resultApi.errorCode == ResultAPI.INVALID_SESSION) {
                // The in-progress flag is cleared before signing out; the sign-in listener later
                // gets the original INVALID_SESSION result, not the sign-out result.
                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.signOut(SignInGuestSignOutListener(listener, resultApi))
            } else {
                AuthV4Impl.setPlayerInfo(null)
                AuthV4Impl.onSignInFinish(resultApi, info, fApiName, listener)
            }
        }
    }
}
