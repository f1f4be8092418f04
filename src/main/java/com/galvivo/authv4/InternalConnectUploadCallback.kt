/*
 * Ends a successful connect once the profile upload returns; the upload's own result is ignored,
 * so the listener gets the original connect result.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.AuthV4ConnectListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI

internal class InternalConnectUploadCallback(
    private val resultApi: ResultAPI,
    private val conflictPlayerInfo: PlayerInfo?,
    private val fApiName: String,
    private val listener: AuthV4ConnectListener?
) : (ResultAPI) -> Unit {

    override fun invoke(it: ResultAPI) {
        AuthV4Impl.isInProgressSign = false
        AuthV4Impl.onConnectFinish(resultApi, conflictPlayerInfo, fApiName, listener)
    }
}
