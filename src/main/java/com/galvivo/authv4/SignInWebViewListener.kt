/*
 * Turns the outcome of the sign-in provider selection web view into a provider sign-in or a
 * finished sign-in result. A load error is reported as a network AuthV4WebviewDialogError, and a
 * blank selection is reported as a cancel. Otherwise the selection URL's idp parameter picks the
 * provider, and its optional t parameter is passed to AuthV4Impl.signIn as the token. Both
 * callbacks finish the activity as their last step.
 */
package com.galvivo.authv4

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl

class SignInWebViewListener(val fApiName: String, private val listener: AuthV4.AuthV4SignInListener?, private val activity: Activity): AuthV4WebView.AuthV4WebViewListener {
    override fun onReceivedError(errorCode: Int, decsription: String?, failingURL: String?) {
        // failingURL appears only in the dL line and the result message, not in the dR line.
        val message = "[showSignIn] webView Error : errorCode : " + errorCode + " decsription : " + decsription + " failingURL : " + failingURL
        LoggerImpl.dL(AuthV4.TAG, message)
        LoggerImpl.dR(AuthV4.TAG, "[showSignIn] webView Error : errorCode : " + errorCode + " decsription : " + decsription)

        val resultAPI = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4WebviewDialogError, message)
        LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, resultAPI.toString())
        AuthV4Impl.onSignInFinish(resultAPI, null, fApiName, listener)
        activity.finish()
    }

    override fun onWebViewFinish(select: String?) {
        LoggerImpl.d(AuthV4.TAG, "showSignIn scheme: $select")

        if(select.isNullOrBlank()) {
            val message = "[showSignIn] webView select error (canceled)"
            LoggerImpl.w(AuthV4.TAG, message)

            val resultAPI = ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.AuthV4CancelDialog, message)
            AuthV4Impl.onSignInFinish(resultAPI, null, fApiName, listener)
        } else {
            try {
                val uri = Uri.parse(select)
                // A missing idp, or an idp that getProviderType cannot map, throws into the catch
                // below and is reported as RESPONSE_FAIL with AuthV4NotSupportedProviderType.
                val idp = uri.getQueryParameter("idp") ?: throw Exception("idp is null")
                // The token may be null, and it is passed through unchanged.
                val token = uri.getQueryParameter("t")
                val providerType = AuthV4.ProviderType.getProviderType(idp)
                LoggerImpl.d(AuthV4.TAG, "showSignIn providerType: $providerType")
                if (providerType == null) {
                    throw Exception("provider type is null")
                }
                // Both branches clear the in-progress flag before sign-in is started or scheduled.
                if (providerType != AuthV4.ProviderType.LINE) {
                    AuthV4Impl.isInProgressSign = false
                    AuthV4Impl.signIn(providerType, token, listener)
                } else {
                    AuthV4Impl.isInProgressSign = false
                    // LINE sign-in is posted to the main thread after a 500 ms delay.
                    Handler(Looper.getMainLooper()).postDelayed({ AuthV4Impl.signIn(providerType, token, listener) }, 500)
                }
            } catch (e: Exception) {
                // The message includes both the raw selection and the exception text.
                val message = "[showSignIn] webView scheme parse error: $select Exception: $e"
                LoggerImpl.w(AuthV4.TAG, message)
                val resultAPI = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.AuthV4NotSupportedProviderType, message)
                AuthV4Impl.onSignInFinish(resultAPI, null, fApiName, listener)
            }
        }
        // This runs right after the sign-in call or its scheduling, so a delayed LINE sign-in
        // starts only after finish has been requested.
        activity.finish()
    }
}
