package com.galvivo.authv4

/**
 * Setup using the IDP network.
 */
suspend fun idpFlow(): ResultApiModel<ServerModel> {
    // Unlike the provision flows, this logs nothing before the call.
    return AuthV4Network.idp()
}
