package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.Disconnect

/**
 * Creates a new Disconnect protocol request by reflection on each call.
 */
object DisconnectRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = Disconnect::class.java.newInstance()
}
