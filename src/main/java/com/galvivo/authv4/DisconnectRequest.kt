/*
 * Supplies a new disconnect protocol request, made through its no-argument constructor, each time
 * it is invoked.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.Disconnect

object DisconnectRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = Disconnect::class.java.newInstance()
}
