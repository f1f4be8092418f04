/*
 * Handles a provider login result during sign-in and picks the next step. A failed result, or a
 * success with a blank provider user id, ends sign-in through onSignInFinish with no player.
 * Otherwise gamer id processing runs, first passing through a Play Games login when Google legacy
 * support is on and the provider type is GOOGLE.
 */
package com.galvivo.authv4

import com.galvivo.core.Configuration
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

class ProviderSignInListener(
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?,
    private val providerType: AuthV4.ProviderType?
) : AuthV4ProviderAdapter.ProviderLoginListener {
    override fun onProviderLoginListener(resultAPI: ResultAPI) {
        if (resultAPI.isSuccess) {
            // A blank user id counts as a failure even though the provider reported success, and
            // is reported with the AuthV4ResponseFailProviderUserID code.
            if (provider.userId.isBlank()) {
                val error = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.AuthV4ResponseFailProviderUserID,
                    "idp user id is empty."
                )
                AuthV4Impl.onSignInFinish(error, null, fApiName, listener)
            } else {
                if (Configuration.googleLegacySupport && providerType == AuthV4.ProviderType.GOOGLE) {
                    // Google legacy support also signs in to Google Play Games before fetching the gamer id.
                    val legacyProvider =
                        AuthV4ProviderAdapter.getInstance(AuthV4.ProviderType.GOOGLE_PLAY_GAMES)
                    // When getInstance returns null, the elvis branch goes straight to gamer id
                    // processing, so sign-in still continues without the legacy login.
                    legacyProvider?.login(
                        GoogleLegacyLoginListener(
                            provider,
                            fApiName,
                            listener
                        )
                    ) ?: let {
                        AuthV4Impl.processGamerId(
                            provider,
                            fApiName,
                            listener
                        )
                    }
                } else {
                    AuthV4Impl.processGamerId(provider, fApiName, listener)
                }
            }
        } else {
            AuthV4Impl.onSignInFinish(resultAPI, null, fApiName, listener)
        }
    }
}
