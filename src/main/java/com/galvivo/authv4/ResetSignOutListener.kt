/*
 * Runs the reset teardown once sign-out reports back. Only a failed sign-out also logs out all
 * providers. Then, whatever the result, it clears lifecycle state, the property file, setup flags,
 * the idp list and in-memory state.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Property
import com.galvivo.standalone.HiveLifecycle

internal class ResetSignOutListener: AuthV4.AuthV4SignOutListener {
        override fun onAuthV4SignOut(result: ResultAPI) {
            if (result.isFailure) {
                AuthV4ProviderAdapter.allLogout(ResetProviderLogoutListener())
            }
            HiveLifecycle.onReset()
            Property.INSTANCE.deletePropertyFile()
            AuthV4Impl.isSetup = false
            AuthV4Impl.isInProgressSetup = false
            AuthV4Impl.idpList.clear()
            AuthV4Impl.memoryReset()
        }
    }
