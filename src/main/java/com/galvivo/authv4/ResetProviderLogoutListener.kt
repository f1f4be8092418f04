/*
 * Ignores the outcome of a provider logout; reset uses it when logging out all providers.
 */
package com.galvivo.authv4

import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

internal class ResetProviderLogoutListener : AuthV4ProviderAdapter.ProviderLogoutListener {
        override fun onProviderLogoutListener(result: ResultAPI) {
            // No-op.
        }
    }
