/*
 * Pass-through to AuthV4Network's provision integration call, returning its triple unchanged and,
 * unlike the agreement flow, logging nothing.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.protocol.provision.Integration

/**
 * Setup using the Integration network.
 */
suspend fun integrationFlow(): Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {
    return AuthV4Network.Provision.integration()
}
