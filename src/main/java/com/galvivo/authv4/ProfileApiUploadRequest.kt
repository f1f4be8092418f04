/*
 * Function object producing the profile Upload request from ServiceLocator; the cast throws if the
 * resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.profileapi.Upload

import unnamed.ServiceLocator

internal object ProfileApiUploadRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(Upload::class.java, null, null) as ProtocolRequest
    }

}
