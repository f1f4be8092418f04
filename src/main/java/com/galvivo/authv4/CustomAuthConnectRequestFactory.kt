/*
 * Creates a new CustomAuthConnect request by reflection on its no-argument constructor, typed as
 * ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.CustomAuthConnect

object CustomAuthConnectRequestFactory : (() -> ProtocolRequest) {
    override operator fun invoke(): ProtocolRequest {
        return CustomAuthConnect::class.java.newInstance() as ProtocolRequest
    }
}
