/*
 * Runs the suspending metadata init interaction call on AuthV4Network.Provision and forwards the
 * returned result and request pair to the callback, so it must be invoked from a coroutine.
 */
package com.galvivo.authv4

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.ResultAPI

internal class MetadataInitInteractionCallbackAdapter(private val callback: (ResultAPI, ProtocolRequest) -> Unit) {
    suspend operator fun invoke() {
        val resultAndRequest = AuthV4Network.Provision.getMetadataInitInteraction()
        callback.invoke(resultAndRequest.first, resultAndRequest.second)
    }

}
