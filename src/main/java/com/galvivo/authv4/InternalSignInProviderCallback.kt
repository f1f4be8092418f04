/*
 * Handles the reply to an identity-provider sign-in. On success with non-null info, it caches and
 * persists the info, then uploads the profile. InternalSignInProviderProfileCallback reports
 * completion once that upload returns. Failures take the same blacklist, invalid-session and plain
 * paths as player sign-in.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.SignInIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property

internal class InternalSignInProviderCallback(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?,
    private val provider: AuthV4ProviderAdapter
) : (ResultAPI, SignInIdp, AuthV4.PlayerInfo?) -> Unit {
    override fun invoke(resultApi: ResultAPI, signInIdp: SignInIdp, info: AuthV4.PlayerInfo?) {
        // A success result with null info also falls to the else branch, and unless its error code
        // matches, it reaches onSignInFinish with null info.
        if (resultApi.isSuccess && info != null) {
            AuthV4Impl.playerInfo = info
            info.serialize()?.let {
                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, it)
                Property.INSTANCE.writeProperties()
                AuthV4Impl.uploadProfile(info, provider,
                    InternalSignInProviderProfileCallback(resultApi, info, fApiName, listener)
                )
            }
        } else {
            if (resultApi.errorCode == ResultAPI.BLACKLIST) {
                AuthV4Network.showBlacklistDialog(signInIdp.response, resultApi,
                    InternalSignInProviderMaintenanceListener(info, fApiName, listener)
                )
            } else if (resultApi.errorCode == ResultAPI.INVALID_SESSION) {
                AuthV4Impl.isInProgressSign = false
                AuthV4Impl.signOut(InternalSignInProviderSignOutListener(listener, resultApi))
            } else {
                // Unlike the player sign-in path, AuthV4Impl.playerInfo is left unchanged on this
                // error path.
                AuthV4Impl.onSignInFinish(resultApi, info, fApiName, listener)
            }
        }
    }
}
