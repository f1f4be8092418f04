/*
 * Turns a callback taking a result plus an AcaLoginPlayGamesService into a handler that takes only
 * the AcaLoginPlayGamesService.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.AcaLoginPlayGamesService
import com.galvivo.ResultAPI

internal class AcaLoginPlayGamesServiceCallback(private val callback: (ResultAPI, AcaLoginPlayGamesService) -> Unit) : (AcaLoginPlayGamesService) -> Unit {
    override fun invoke(it: AcaLoginPlayGamesService) {
        // The result comes from the response through HiveGraph's toResultAPI, and the object
        // itself is passed on as the second argument.
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
