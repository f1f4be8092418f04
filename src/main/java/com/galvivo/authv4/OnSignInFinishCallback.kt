/*
 * Restarts sign-in with the AUTO provider type when called, ignoring the result it receives.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class OnSignInFinishCallback(
    private val listener: AuthV4.AuthV4SignInListener?
) : (ResultAPI) -> Unit {
    override fun invoke(resultApi: ResultAPI) {
        AuthV4Impl.signIn(AuthV4.ProviderType.AUTO, listener)
    }
}
