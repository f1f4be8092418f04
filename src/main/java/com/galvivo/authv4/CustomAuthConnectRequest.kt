/*
 * Function object producing the CustomAuthConnect request from ServiceLocator; the cast throws if
 * the resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.CustomAuthConnect

import unnamed.ServiceLocator

internal object CustomAuthConnectRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(CustomAuthConnect::class.java, null, null) as ProtocolRequest
    }

}
