/*
 * Supplies a new policy protocol request, made through its no-argument constructor, each time it
 * is invoked.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.GetPolicy

object GetPolicyRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = GetPolicy::class.java.newInstance()
}
