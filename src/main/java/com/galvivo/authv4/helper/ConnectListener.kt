/*
 * Hands each connect result and its player info to AuthV4HelperLegacy.connectResult, which handles
 * the outcome.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

class ConnectListener : AuthV4.Helper.AuthV4HelperListener {
    override fun onAuthV4Helper(
        result: ResultAPI,
        playerInfo: AuthV4.PlayerInfo?
    ) {
        AuthV4HelperLegacy.connectResult(result, playerInfo)
    }
}
