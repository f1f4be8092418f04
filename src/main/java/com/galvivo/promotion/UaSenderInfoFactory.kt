package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.UaSenderInfo

/**
 * Each call reflectively builds a new UaSenderInfo, which needs a no-argument constructor.
 */
internal object UaSenderInfoFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UaSenderInfo::class.java.newInstance()
    }
}
