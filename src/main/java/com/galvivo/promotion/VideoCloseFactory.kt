package com.galvivo.promotion

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.promotionv2.VideoClose

/**
 * Each call reflectively builds a new VideoClose, which needs a no-argument constructor.
 */
internal object VideoCloseFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return VideoClose::class.java.newInstance()
    }
}
