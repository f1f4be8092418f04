/*
 * Finishes a successful conflict bind after the profile upload, ignoring the upload result and
 * passing the original bind result and player to onSignInFinish.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI

internal class InternalSelectConflictBindUploadCallback(
    private val resultApi: ResultAPI,
    private val playerInfo: PlayerInfo,
    private val fApiName: String,
    private val listener: AuthV4SignInListener?
) : (ResultAPI) -> Unit {
    override fun invoke(it: ResultAPI) {
        AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
    }
}
