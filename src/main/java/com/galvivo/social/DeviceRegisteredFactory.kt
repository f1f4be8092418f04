/*
 * Hands out a new DeviceRegistered as a ProtocolRequest on each call, built through its
 * no-argument constructor.
 */
package com.galvivo.social

import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.socialapi.DeviceRegistered

object DeviceRegisteredFactory: () -> ProtocolRequest {
    override fun invoke(): ProtocolRequest =
        DeviceRegistered::class.java.newInstance()
}
