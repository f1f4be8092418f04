/*
 * Turns a callback taking a result plus a SocialConnect into a handler that takes only the
 * SocialConnect.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.SocialConnect
import com.galvivo.ResultAPI

internal class SocialConnectCallback(private val callback: (ResultAPI, SocialConnect) -> Unit) : (SocialConnect) -> Unit {
    override fun invoke(it: SocialConnect) {
        // The result is converted from the response in HiveGraph's scope, and the object itself is
        // passed on.
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
