/*
 * Deferred action that starts sign-in again with the AUTO provider type.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4

internal class OnSignInFinishSignInAction(
    private val listener: AuthV4.AuthV4SignInListener?
) : () -> Unit {
    override fun invoke() {
        AuthV4Impl.signIn(AuthV4.ProviderType.AUTO, listener)
    }
}
