/*
 * Merges the query parameters from UserEngagementEvent.getQueryParametersThenClear into the given
 * protocol and returns that same protocol.
 */
@file:JvmName("UserEngagementEventKt")

package com.galvivo.userengagement

import com.galvivo.protocol.Protocol
import com.galvivo.protocol.ProtocolRequest
import org.json.JSONException

fun <T : ProtocolRequest> Protocol<T>.appendQueryParameters(protocol: Protocol<T>): Protocol<T> {
    UserEngagementEvent.getQueryParametersThenClear().apply {
        keys.forEach { param ->
            if (!protocol.hasParam(param)) {
                try {
                    protocol.setParam(param, get(param))
                } catch (je: JSONException) {
                    je.printStackTrace()
                }
            }
        }
    }
    return protocol
}
