/*
 * Turns a callback taking a result plus a DeviceRegistered into a handler that takes only the
 * DeviceRegistered.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.DeviceRegistered
import com.galvivo.ResultAPI

internal class DeviceRegisteredCallback(private val callback: (ResultAPI, DeviceRegistered) -> Unit) : (DeviceRegistered) -> Unit {
    override fun invoke(it: DeviceRegistered) {
        // The result is converted from the response in HiveGraph's scope, and the object itself is
        // passed on.
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
