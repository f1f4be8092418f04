/*
 * Adapts a Blacklist response into the callback's arguments: the ResultAPI mapped from it, the
 * response itself, and any maintenance info found in it.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.Blacklist
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class BlacklistQueryCallback(
    private val callback: (ResultAPI, Blacklist, AuthV4.AuthV4MaintenanceInfo?) -> Unit,
) : (Blacklist) -> Unit {

    override operator fun invoke(it: Blacklist) {
        val info = AuthV4Network.getBlacklistData(it.response)
        val acResult = AuthV4Network.toResultAPI(it.response)
        callback(acResult, it, info)
    }
}
