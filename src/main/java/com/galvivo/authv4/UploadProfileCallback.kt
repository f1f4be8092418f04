/*
 * Adapts the profile upload response to a plain result callback: the result is logged with the
 * provider's IdP type and passed on, while the Upload payload is ignored.
 */
package com.galvivo.authv4

import com.galvivo.protocol.profileapi.Upload
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

internal class UploadProfileCallback(
    private val provider: AuthV4ProviderAdapter,
    private val callback: (ResultAPI) -> Unit
) : (ResultAPI, Upload) -> Unit {
    override fun invoke(result: ResultAPI, upload: Upload) {
        LoggerImpl.d("[${provider.idpType}] uploadProfile: $result")

        callback.invoke(result)
    }
}
