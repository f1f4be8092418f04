/*
 * After a Google provider login succeeds, syncs the account for the Google provider in SELECT
 * resolve mode and reports through the given helper listener. A failed login is passed to the
 * outer listener with no player.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

class CheckGoogleAccountLoginListener(
    private val authV4HelperListener: CheckGoogleAccountHelperListener,
    private val listener: AuthV4.Helper.AuthV4HelperListener
) : AuthV4ProviderAdapter.ProviderLoginListener {

    override fun onProviderLoginListener(result: ResultAPI) {
        if (result.isSuccess) {
            AuthV4HelperLegacy.syncAccount(
                AuthV4.ProviderType.GOOGLE,
                AuthV4HelperLegacy.AuthV4HelperResolveMode.SELECT,
                authV4HelperListener
            )

        } else {
            listener.onAuthV4Helper(result, null)
        }
    }

}
