/*
 * Maps a disconnect response to a result code and hands the result and the raw response to the
 * constructor's callback.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.Disconnect
import com.galvivo.ResultAPI

internal class DisconnectHandler(
    private val callback: (ResultAPI, Disconnect) -> Unit
) : (Disconnect) -> Unit {
    override fun invoke(result: Disconnect) {
        callback.invoke(AuthV4Network.toResultAPI(result.response), result)
    }
}
