/*
 * Creates a fresh UploadImage protocol request by reflection on every invocation of the factory.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialotherapi.UploadImage

object UploadImageRequestFactory : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return UploadImage::class.java.newInstance()
    }
}
