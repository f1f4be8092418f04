/*
 * Finishes a custom sign-in after the profile upload. The upload result is only logged, prefixed
 * with idpId, and the listener still gets the original sign-in result and player, so a failed
 * upload does not fail the sign-in.
 */
package com.galvivo.authv4

import com.galvivo.protocol.profileapi.Upload
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class InternalCustomSignInUploadCallback(
    private val idpId: String,
    private val resultApi: ResultAPI,
    private val playerInfo: PlayerInfo?,
    private val fApiName: String,
    private val listener: AuthV4SignInListener?
): (ResultAPI, Upload) -> Unit {

    override fun invoke(uploadResultApi: ResultAPI, upload: Upload) {
        LoggerImpl.d("[$idpId] uploadProfile: $uploadResultApi")
        AuthV4Impl.onSignInFinish(resultApi, playerInfo, fApiName, listener)
    }
}
