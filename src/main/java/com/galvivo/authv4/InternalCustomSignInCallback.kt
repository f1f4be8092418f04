/*
 * Handles the result of a custom sign-in. The call counts as failed unless the result is a success
 * and both info and the auth key s are present. Blacklist shows a dialog, an invalid session signs
 * out first, and any other failure finishes at once. On success, it sets and saves the player and
 * uploads the profile, and InternalCustomSignInUploadCallback finishes the sign-in.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.CustomAuthSignInIdp
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import com.galvivo.base.Property

internal class InternalCustomSignInCallback(
    private val fApiName: String,
    private val listener: AuthV4SignInListener?
) : (ResultAPI, CustomAuthSignInIdp, PlayerInfo?, String?) -> Unit {

    override fun invoke(
        resultApi: ResultAPI,
        customAuthSignInIdp: CustomAuthSignInIdp,
        info: PlayerInfo?,
        s: String?
    ) {
        if (!resultApi.isSuccess || info == null || s == null) {
            // Failure kinds are told apart by errorCode here, unlike the connect callbacks, which
            // switch on code.
            if (resultApi.errorCode == ResultAPI.BLACKLIST) {
                AuthV4Network.showBlacklistDialog(
                    customAuthSignInIdp.response,
                    resultApi,
                    InternalCustomSignInMaintenanceListener(info, fApiName, listener)
                )
            } else if (resultApi.errorCode == ResultAPI.INVALID_SESSION) {
                AuthV4Impl.isInProgressSign = false
                // The listener receives the original failed result with a null player only after
                // sign-out completes.
                AuthV4Impl.signOut(InternalCustomSignInSignOutListener(listener, resultApi))
            } else {
                // info may be null on this path.
                AuthV4Impl.onSignInFinish(resultApi, info, fApiName, listener)
            }
            return
        }
        AuthV4Impl.setPlayerInfo(info)

        // Saving and the upload run only when serialize() yields a string.
        info.serialize()?.let { localPlayerInfoSerialize ->
            Property.INSTANCE.setValue(
                AuthV4Keys.PLAYER_INFO_SERIALIZE,
                localPlayerInfoSerialize
            )
            Property.INSTANCE.writeProperties()
            // s is passed both as the upload's second argument and to the callback, which uses it
            // as its log prefix.
            AuthV4Network.ProfileApi.upload(
                info,
                s,
                "",
                "",
                InternalCustomSignInUploadCallback(s, resultApi, info, fApiName, listener)
            )
        }
    }
}
