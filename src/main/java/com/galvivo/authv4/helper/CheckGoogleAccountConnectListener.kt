/*
 * Continues a Google login by connecting the Google provider to the current player, with connect
 * results reaching authV4HelperListener. A failed login goes straight to the outer listener with
 * no player.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

class CheckGoogleAccountConnectListener(
    private val authV4HelperListener: CheckGoogleAccountHelperListener,
    private val listener: AuthV4.Helper.AuthV4HelperListener
) : AuthV4ProviderAdapter.ProviderLoginListener {

    override fun onProviderLoginListener(result: ResultAPI) {
        if (result.isSuccess) {
            AuthV4HelperLegacy.internalConnect(
                AuthV4.ProviderType.GOOGLE,
                authV4HelperListener
            )
        } else {
            listener.onAuthV4Helper(result, null)
        }
    }
}
