/*
 * Web-view listener for the policy page: on a load error (logged) or a normal finish (with the
 * chosen scheme logged) it runs callback and then finishes the hosting activity, so both paths
 * continue the caller's flow the same way.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl

class GdprWebViewListener(private val callback: () -> Unit, private val activity: Activity) : AuthV4WebView.AuthV4WebViewListener {

    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        LoggerImpl.dL(AuthV4.TAG, "[signIn] webView Error : errorCode : $errorCode decsription : $description failingURL : $failingUrl")
        LoggerImpl.dR(AuthV4.TAG, "[signIn] webView Error : errorCode : $errorCode decsription : $description" )
        callback()
        activity.finish()
    }

    override fun onWebViewFinish(select: String?) {
        LoggerImpl.d(AuthV4.TAG, "signIn scheme: $select")
        callback()
        activity.finish()
    }
}
