/*
 * Forwards a SelectIdp response to the callback, together with the protocol object and the
 * converted ResultAPI.
 */
package com.galvivo.authv4

import com.galvivo.protocol.authv4.SelectIdp
import com.galvivo.AuthV4
import com.galvivo.ResultAPI

/**
 * playerInfo is captured at construction and handed back untouched, so the callback receives the
 * player info supplied when this handler was built.
 */
internal class SelectIdpResultHandler(private val callback: (ResultAPI, SelectIdp, AuthV4.PlayerInfo) -> Unit,
                                      private val playerInfo: AuthV4.PlayerInfo)
    : (SelectIdp) -> Unit {
    override operator fun invoke(it: SelectIdp) {
        callback(AuthV4Network.toResultAPI(it.response), it, playerInfo)
    }
}
