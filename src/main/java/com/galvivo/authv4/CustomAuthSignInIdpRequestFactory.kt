/*
 * Creates a new CustomAuthSignInIdp request by reflection on its no-argument constructor, typed as
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.CustomAuthSignInIdp

object CustomAuthSignInIdpRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest {
        return CustomAuthSignInIdp::class.java.newInstance() as ProtocolRequest
    }
}
