/*
 * Turns a callback taking a result plus a GuestGenerate into a handler that takes only the
 * GuestGenerate.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.GuestGenerate
import com.galvivo.ResultAPI

internal class GuestGenerateCallback(private val callback: (ResultAPI, GuestGenerate) -> Unit) : (GuestGenerate) -> Unit {
    override fun invoke(it: GuestGenerate) {
        // The result is converted from the response in HiveGraph's scope, and the object itself is
        // passed on.
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
