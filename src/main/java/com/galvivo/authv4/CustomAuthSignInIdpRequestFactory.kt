package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.CustomAuthSignInIdp

/**
 * Each call builds a new CustomAuthSignInIdp request by reflection, which needs a public
 * no-argument constructor.
 */
object CustomAuthSignInIdpRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest {
        return CustomAuthSignInIdp::class.java.newInstance() as ProtocolRequest
    }
}
