/*
 * Passes the mapped result and the response's chat login token to the callback. The token is
 * forwarded exactly as the response holds it, whatever the result.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.TalkPlusGetToken
import com.galvivo.ResultAPI

internal class GetHiveTalkPlusLoginTokenHandler(
    private val callback: (ResultAPI, String) -> Unit
) : (TalkPlusGetToken) -> Unit {
    override fun invoke(result: TalkPlusGetToken) {
        callback.invoke(
            AuthV4Network.toResultAPI(result.response),
            result.response.talkPlusToken
        )
    }
}
