/*
 * Adapts a finished GetWhitelistDomain request for its callback, passing the request along with
 * its response converted into a ResultAPI.
 */
package com.galvivo.authv4

import com.galvivo.protocol.provision.GetWhitelistDomain
import com.galvivo.ResultAPI

internal class GetWhitelistDomainCallbackAdapter(private val callback: (ResultAPI, GetWhitelistDomain) -> Unit) : (GetWhitelistDomain) -> Unit {
    override operator fun invoke(request: GetWhitelistDomain) {
        callback.invoke(AuthV4Network.toResultAPI(request.response), request)
    }
}
