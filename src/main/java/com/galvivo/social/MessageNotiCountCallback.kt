/*
 * Turns a callback taking a result, a MessageNotiCount and a SocialBadge into a handler that takes
 * only the MessageNotiCount; it builds a new badge holding the response's message count.
 */
package com.galvivo.social

import com.galvivo.protocol.socialfriendapi.MessageNotiCount
import com.galvivo.ResultAPI
import com.galvivo.SocialHive

internal class MessageNotiCountCallback(private val callback: (ResultAPI, MessageNotiCount, SocialHive.SocialBadge) -> Unit) : (MessageNotiCount) -> Unit {
    override fun invoke(it: MessageNotiCount) {
        SocialHive.SocialBadge().apply {
            messageCount = it.response.messageCount
            // The callback runs inside apply, after messageCount has been set, so it receives the
            // filled-in badge as this.
            callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it, this)
        }
    }
}
