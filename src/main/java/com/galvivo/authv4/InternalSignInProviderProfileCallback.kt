/*
 * Completion for the profile upload after provider sign-in. The upload's own result is ignored and
 * the earlier sign-in result is reported, so an upload failure never fails sign-in.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class InternalSignInProviderProfileCallback(
    private val resultApi: ResultAPI,
    private val playerInfo: AuthV4.PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?
) : (ResultAPI) -> Unit {
    override fun invoke(result: ResultAPI) {
        AuthV4Impl.onSignInFinish(this.resultApi, playerInfo, fApiName, listener)
    }
}
