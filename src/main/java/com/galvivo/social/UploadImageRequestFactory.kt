package com.galvivo.social

import com.prilerex.hiveprotocol.ProtocolRequest
import com.prilerex.hiveprotocol.socialotherapi.UploadImage

/**
 * Returns a fresh UploadImage on each call, so requests never share state.
 */
object UploadImageRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UploadImage::class.java.newInstance()
    }
}
