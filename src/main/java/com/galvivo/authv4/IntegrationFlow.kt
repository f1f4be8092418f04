package com.galvivo.authv4

/**
 * Setup using the Integration network.
 */
suspend fun integrationFlow(): ResultApiModel<ServerProvisionResponse.Integration> {
    // Returns the integration result unchanged, without logging or checks.
    return AuthV4Network.Provision.integration()
}
