/*
 * After a conflict is resolved successfully, clears the stored conflict info and reports a
 * player-resolved result with the current player. Failures pass through with no player.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

internal class ResolveConflictListener(
    private val listener: AuthV4.Helper.AuthV4HelperListener
) : AuthV4.AuthV4ResolveConflictListener {

    override fun onAuthV4ResolveConflict(result: ResultAPI) {
        if (result.isSuccess) {
            val code = ResultAPI.Code.AuthV4PlayerResolved
            val resultAPI = ResultAPI(ResultAPI.CANCELED, code)
            // The conflict info is cleared before currentPlayer is read.
            AuthV4HelperLegacy.cleanUpConflictInfo()
            listener.onAuthV4Helper(resultAPI, AuthV4HelperLegacy.currentPlayer())
        } else {
            listener.onAuthV4Helper(result, null)
        }
    }
}
