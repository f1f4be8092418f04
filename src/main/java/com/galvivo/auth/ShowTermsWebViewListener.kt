/*
 * Reports the outcome of the terms web view to the AuthShowTermsListener and finishes the hosting
 * activity in both cases. A load error becomes a NETWORK result carrying the error code,
 * description and URL. Finishing the page reports a default result, whatever select holds.
 */
package com.galvivo.auth

import android.app.Activity

import com.galvivo.Auth
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl

class ShowTermsWebViewListener(private val listener: Auth.AuthShowTermsListener, private val activity: Activity, private val fApiName: String) : AuthV4WebView.AuthV4WebViewListener {
    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        val errMessage = "[showTerms] webView Error : errorCode : $errorCode decsription : $description failingURL : $failingUrl"
        LoggerImpl.dL(Auth.TAG, errMessage)
        // The remote log line leaves out the failing URL value that the local log includes.
        LoggerImpl.dR(Auth.TAG, "[showTerms] webView Error : errorCode : $errorCode decsription : $description failingURL")
        val error = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.AuthV4WebviewDialogError, errMessage)
        LoggerImpl.apiCallbackLog(Auth.TAG, fApiName, error.toString())
        listener.onAuthShowTerms(error)
        activity.finish()
    }

    override fun onWebViewFinish(select: String?) {
        val errMessage = "[showTerms] webView finish: $select"
        LoggerImpl.d(Auth.TAG, errMessage)
        // select is only written to the debug log and does not affect the result.
        listener.onAuthShowTerms(ResultAPI())
        activity.finish()
    }
}
