/*
 * Supplies a new provider-uid lookup request, made through its no-argument constructor, each time
 * it is invoked.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.GetIdpUid

object GetIdpUidRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = GetIdpUid::class.java.newInstance()
}
