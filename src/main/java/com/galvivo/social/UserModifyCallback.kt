/*
 * Passes a completed UserModify and its response, converted to a ResultAPI, to the caller's
 * callback.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.UserModify
import com.galvivo.ResultAPI

internal class UserModifyCallback(private val callback: (ResultAPI, UserModify) -> Unit) :
    (UserModify) -> Unit {
    override fun invoke(it: UserModify) {
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
