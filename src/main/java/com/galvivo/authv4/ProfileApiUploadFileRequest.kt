/*
 * Function object producing the profile UploadFile request from ServiceLocator; the cast throws if
 * the resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.profileapi.UploadFile

import unnamed.ServiceLocator

internal object ProfileApiUploadFileRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(UploadFile::class.java, null, null) as ProtocolRequest
    }

}
