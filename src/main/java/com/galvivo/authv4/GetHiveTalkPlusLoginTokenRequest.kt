/*
 * Supplies a new chat login token protocol request, made through its no-argument constructor, each
 * time it is invoked.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.authv4.TalkPlusGetToken

object GetHiveTalkPlusLoginTokenRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest = TalkPlusGetToken::class.java.newInstance()
}
