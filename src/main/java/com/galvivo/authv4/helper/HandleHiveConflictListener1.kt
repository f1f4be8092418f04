/*
 * Internal pass-through that forwards each helper result and its player info unchanged to the
 * wrapped listener.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class HandleHiveConflictListener1(
    private val listener: AuthV4.Helper.AuthV4HelperListener
) : AuthV4.Helper.AuthV4HelperListener {

    override fun onAuthV4Helper(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?) {
        listener.onAuthV4Helper(result, playerInfo)
    }
}
