/*
 * Ends a disconnect once the provider logout completes, by clearing the in-progress sign flag and
 * reporting through onDisconnectFinish.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl.isInProgressSign
import com.galvivo.authv4.AuthV4Impl.onDisconnectFinish
import com.galvivo.authv4.provider.AuthV4ProviderAdapter

class DisconnectLogoutListener(private val resultApi: ResultAPI,
                                       private val fApiName: String,
                                       private val listener: AuthV4.AuthV4DisconnectListener) : AuthV4ProviderAdapter.ProviderLogoutListener {
    override fun onProviderLogoutListener(result: ResultAPI) {
        isInProgressSign = false
        // Reports the result captured at construction rather than the logout result, so the logout
        // outcome does not change what the caller receives.
        onDisconnectFinish(resultApi,fApiName,listener);
    }
}
