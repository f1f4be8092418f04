/*
 * Wraps a caller's callback so that a finished UndefinedRequest is passed on together with its
 * response converted to a ResultAPI.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.UndefinedRequest
import com.galvivo.ResultAPI

internal class RequestUndefinedRequestCallback(private val callback: (ResultAPI, UndefinedRequest) -> Unit) :
    (UndefinedRequest) -> Unit {
    override fun invoke(it: UndefinedRequest) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
