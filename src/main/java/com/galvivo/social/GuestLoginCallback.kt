/*
 * Turns a callback taking a result plus a GuestLogin into a handler that takes only the
 * GuestLogin.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.GuestLogin
import com.galvivo.ResultAPI

internal class GuestLoginCallback(private val callback: (ResultAPI, GuestLogin) -> Unit) : (GuestLogin) -> Unit {
    override fun invoke(it: GuestLogin) {
        // The result is converted from the response in HiveGraph's scope, and the object itself is
        // passed on.
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
