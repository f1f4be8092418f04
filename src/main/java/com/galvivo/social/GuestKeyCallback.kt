/*
 * Turns a callback taking a result plus a GuestKey into a handler that takes only the GuestKey.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.GuestKey
import com.galvivo.ResultAPI

internal class GuestKeyCallback(private val callback: (ResultAPI, GuestKey) -> Unit) : (GuestKey) -> Unit {
    override fun invoke(it: GuestKey) {
        // The result is converted from the response in HiveGraph's scope, and the object itself is
        // passed on.
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
