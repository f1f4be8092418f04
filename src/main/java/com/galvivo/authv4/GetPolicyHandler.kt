/*
 * Maps a policy response to a result code and passes it, along with the raw response, to the
 * callback for the caller to read.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.GetPolicy
import com.galvivo.ResultAPI

internal class GetPolicyHandler(
    private val callback: (ResultAPI, GetPolicy) -> Unit
) : (GetPolicy) -> Unit {
    override fun invoke(result: GetPolicy) {
        callback.invoke(
            AuthV4Network.toResultAPI(result.response),
            result
        )
    }
}
