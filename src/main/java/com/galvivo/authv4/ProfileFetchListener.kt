/*
 * Completes the showProfile flow after the viewed player's own profile has been fetched again. The
 * fetch result is only logged locally, and the caller is then sent a SUCCESS result carrying the
 * web view's finish message, posted to the main looper.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import java.util.ArrayList

internal class ProfileFetchListener(
    private val logMsg: String,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowProfileListener
) : AuthV4.AuthV4GetProfileListener {
    override fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<AuthV4.ProfileInfo>?) {
        LoggerImpl.d(AuthV4.TAG, "[showProfile] getProfile me: $result")
        // Both the fetch result and profileInfoList are ignored here, so a failed fetch still
        // reports Success to the caller.
        val api = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, logMsg)
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, api.toString())
            listener.onAuthV4ShowProfile(api)
        }
    }
}
