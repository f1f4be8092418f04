/*
 * Internal pass-through to AuthV4Network.idp, returning its result, response and provider type
 * list unchanged.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.protocol.authv4.Idp

/**
 * Setup using the IDP network.
 */
internal suspend fun idpFlow(): Triple<ResultAPI, Idp, ArrayList<AuthV4.ProviderType>> {
    return AuthV4Network.idp()
}
