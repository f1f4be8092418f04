package com.galvivo.authv4

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.authv4.GetIdpUid

/**
 * Builds a new GetIdpUid request by reflection on each call.
 */
object GetIdpUidRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = GetIdpUid::class.java.newInstance()
}
