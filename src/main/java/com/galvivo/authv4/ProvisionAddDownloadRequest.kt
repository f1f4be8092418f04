/*
 * Function object producing the provision AddDownload request from ServiceLocator; the cast throws
 * if the resolved object is not a ProtocolRequest.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.AddDownload

import unnamed.ServiceLocator

internal object ProvisionAddDownloadRequest : () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return ServiceLocator.resolve(AddDownload::class.java, null, null) as ProtocolRequest
    }

}
