/*
 * Turns a callback taking a result plus a MessageWrite into a handler that takes only the
 * MessageWrite.
 */
package com.galvivo.social

import com.galvivo.protocol.socialfriendapi.MessageWrite
import com.galvivo.ResultAPI

internal class MessageWriteCallback(private val callback: (ResultAPI, MessageWrite) -> Unit) : (MessageWrite) -> Unit {
    override fun invoke(it: MessageWrite) {
        // The result is converted from the response in HiveGraph's scope, and the object itself is
        // passed on.
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
