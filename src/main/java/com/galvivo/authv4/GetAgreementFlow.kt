package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.logger.LoggerImpl

/**
 * Setup using the Get Agreement network.
 */
suspend fun getAgreementFlow(): ResultApiModel<ServerProvisionResponse.GetAgreement> {
    LoggerImpl.i(AuthV4.TAG,"[Setup. provision/get-agreement 통신]")
    // The network result is returned unchanged; failures are left to the caller.
    return AuthV4Network.Provision.getAgreement()
}
