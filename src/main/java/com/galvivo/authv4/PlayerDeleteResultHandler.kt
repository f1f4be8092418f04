/*
 * Converts a PlayerDelete response to a ResultAPI and passes it, with the whole protocol object,
 * to the callback without further checks.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.PlayerDelete
import com.galvivo.ResultAPI

internal class PlayerDeleteResultHandler(private val callback: (ResultAPI, PlayerDelete) -> Unit)
    : (PlayerDelete) -> Unit {
    override operator fun invoke(it: PlayerDelete) {
        callback(AuthV4Network.toResultAPI(it.response), it)
    }
}
