/*
 * Turns profile web view events into the showProfile callback. A load error reports a NETWORK
 * result with code AuthV4WebviewDialogError. A normal finish reports SUCCESS, except that when the
 * viewed player is the one in playerInfo, the profile is fetched first and ProfileFetchListener
 * reports. In every case the hosting activity is finished.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl
import java.util.ArrayList

internal class ProfileWebViewListener(
    private val playerInfo: AuthV4.PlayerInfo,
    private val targetPlayerId: Long,
    private val activity: Activity,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4ShowProfileListener
) : AuthV4WebView.AuthV4WebViewListener {
    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        val logMsg = "[showProfile] webView Error : errorCode : $errorCode decsription : $description failingURL : $failingUrl"
        LoggerImpl.dL(AuthV4.TAG, logMsg)
        // The remote log copy leaves out the failing URL value; only the local log line includes
        // it.
        LoggerImpl.dR(AuthV4.TAG, "[showProfile] webView Error : errorCode : $errorCode decsription : $description failingURL")
        val api = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4WebviewDialogError, logMsg)
        // The listener is called later on the main thread through a post, and activity.finish()
        // below does not wait for it.
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, api.toString())
            listener.onAuthV4ShowProfile(api)
        }
        activity.finish()
    }

    override fun onWebViewFinish(select: String?) {
        val logMsg = "[showProfile] webView finish: $select"
        LoggerImpl.d(AuthV4.TAG, logMsg)

        // The profile is fetched again only when the viewed id matches playerInfo.playerId, for
        // example both 1001; any other id reports success directly.
        if (playerInfo.playerId == targetPlayerId) {
            val plyrIdList = ArrayList<Long>()
            plyrIdList.add(targetPlayerId)
            // The activity is finished right after this call without waiting for the fetch; the
            // result arrives later through ProfileFetchListener.
            AuthV4Impl.getProfile(plyrIdList, ProfileFetchListener(logMsg, fApiName, listener))
        } else {
            val api = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, logMsg)
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, api.toString())
                listener.onAuthV4ShowProfile(api)
            }
        }

        activity.finish()
    }
}
