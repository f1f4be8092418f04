/*
 * Merges the stored UserEngagementEvent query parameters into a protocol request, consuming them.
 */
@file:JvmName("UserEngagementEventKt")

package com.galvivo.userengagement

import com.galvivo.protocol.Protocol
import com.galvivo.protocol.ProtocolRequest
import org.json.JSONException

fun <T : ProtocolRequest> Protocol<T>.appendQueryParameters(protocol: Protocol<T>): Protocol<T> {
    val pastQueryParams = UserEngagementEvent.getQueryParametersThenClear()

    for (key in pastQueryParams.keys) {
        // Parameters the protocol argument already has are kept; the argument is what gets filled
        // and returned.
        if (protocol.hasParam(key)) {
            continue
        }
        try {
            protocol.setParam(key, pastQueryParams[key])
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    return protocol
}
