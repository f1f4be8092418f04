package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.GetPolicy

/**
 * Builds a new GetPolicy request by reflection on each call.
 */
object GetPolicyRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = GetPolicy::class.java.newInstance()
}
