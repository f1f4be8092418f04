/*
 * Relays a finished AcaUserQuitRequest to the supplied callback, first turning its response into a
 * ResultAPI via HiveGraph.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.AcaUserQuitRequest
import com.galvivo.ResultAPI

internal class UserDeleteCallback(private val callback: (ResultAPI, AcaUserQuitRequest) -> Unit) :
    (AcaUserQuitRequest) -> Unit {
    override fun invoke(it: AcaUserQuitRequest) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
