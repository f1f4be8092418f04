/*
 * Wraps a callback that needs a ResultAPI and a WallWrite into one that takes only the WallWrite,
 * deriving the ResultAPI from the write's response.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.WallWrite
import com.galvivo.ResultAPI

class HiveGraphWallWriteCallback(private val callback: (ResultAPI, WallWrite) -> Unit) : (WallWrite) -> Unit {
    override fun invoke(it: WallWrite) {
        // toResultAPI is an extension declared in HiveGraph's scope, so with(HiveGraph) is needed
        // to call it.
        val api = with(HiveGraph) { it.response.toResultAPI() }
        callback.invoke(api, it)
    }
}
