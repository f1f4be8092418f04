/*
 * Adapts a finished AddSetInfo request for its callback, passing the request with its response
 * converted into a ResultAPI.
 */
package com.galvivo.authv4

import com.galvivo.protocol.provision.AddSetInfo
import com.galvivo.ResultAPI

internal class AddSetInfoCallbackAdapter(private val callback: (ResultAPI, AddSetInfo) -> Unit) : (AddSetInfo) -> Unit {
    override operator fun invoke(request: AddSetInfo) {
        callback.invoke(AuthV4Network.toResultAPI(request.response), request)
    }
}
