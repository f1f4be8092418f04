/*
 * Returns, on each invoke call, the SignOut object made by ReflectiveFactory.newInstance with two
 * null arguments, typed as ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.SignOut

import unnamed.ReflectiveFactory

object AuthV4NetworkSignOutInvoke : Function0<ProtocolRequest> {
    override fun invoke(): ProtocolRequest {
        return ReflectiveFactory.newInstance(SignOut::class.java, null, null) as ProtocolRequest
    }
}
