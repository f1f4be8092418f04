/*
 * A singleton no-argument function that creates a new MetadataInitInteraction request, typed as
 * ProtocolRequest, each time it is called.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.provision.MetadataInitInteraction

// Object instantiation by using reflection
object MetadataInitInteractionFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest {
        return  MetadataInitInteraction::class.java.newInstance()
    }
}
