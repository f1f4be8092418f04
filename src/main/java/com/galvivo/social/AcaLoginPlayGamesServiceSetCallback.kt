/*
 * Turns a callback taking a result plus an AcaLoginPlayGamesServiceSet into a handler that takes
 * only the AcaLoginPlayGamesServiceSet.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.AcaLoginPlayGamesServiceSet
import com.galvivo.ResultAPI

internal class AcaLoginPlayGamesServiceSetCallback(private val callback: (ResultAPI, AcaLoginPlayGamesServiceSet) -> Unit) : (AcaLoginPlayGamesServiceSet) -> Unit {
    override fun invoke(it: AcaLoginPlayGamesServiceSet) {
        // The result comes from the response through HiveGraph's toResultAPI, and the object
        // itself is passed on as the second argument.
        callback.invoke(with(HiveGraph) { it.response.toResultAPI() }, it)
    }
}
