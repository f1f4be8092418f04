/*
 * Wraps the provision get-agreement call from AuthV4Network with an info log for setup tracing.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.provision.GetAgreement

/**
 * Setup using the Get Agreement network.
 */
suspend fun getAgreementFlow(): Triple<ResultAPI, GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {
    LoggerImpl.i(AuthV4.TAG,"[Setup. provision/get-agreement 통신]")
    // The triple is returned unchanged, so callers must inspect the ResultAPI themselves.
    return AuthV4Network.Provision.getAgreement()
}
