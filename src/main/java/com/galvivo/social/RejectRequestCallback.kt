/*
 * Turns a callback taking a result plus a FriendsRejectRequest into a handler that takes only the
 * FriendsRejectRequest.
 */
package com.galvivo.social

import com.galvivo.protocol.socialfriendapi.FriendsRejectRequest
import com.galvivo.ResultAPI

internal class RejectRequestCallback(private val callback: (ResultAPI, FriendsRejectRequest) -> Unit) : (FriendsRejectRequest) -> Unit {
    override fun invoke(it: FriendsRejectRequest) {
        // The result is converted from the response in HiveGraph's scope, and the request object
        // itself is passed on unchanged.
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
