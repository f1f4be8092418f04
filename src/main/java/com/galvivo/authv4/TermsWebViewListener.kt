/*
 * Turns the terms web view's outcome into a single callback to the caller and then closes the
 * hosting activity. A load error becomes a NETWORK result with code AuthV4WebviewDialogError,
 * while finishing the view reports a default ResultAPI.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl

class TermsWebViewListener(
    private val listener: AuthV4.AuthV4ShowTermsListener,
    private val activity: Activity,
    private val fApiName: String
) : AuthV4WebView.AuthV4WebViewListener {

    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        val log = "[showTerms] webView Error : errorCode : $errorCode decsription : $description failingURL : $failingUrl"
        LoggerImpl.dL(AuthV4.TAG, log)
        LoggerImpl.dR(
            AuthV4.TAG,
            "[showTerms] webView Error : errorCode : $errorCode " +
                "decsription : $description failingURL"
        )
        val result = ResultAPI(
            ResultAPI.NETWORK,
            ResultAPI.Code.AuthV4WebviewDialogError,
            log
        )

        // The error is reported to the caller on the main thread.
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener.onAuthV4ShowTerms(result)
        }

        // finish is called right after posting, so the activity may already be closing before the
        // callback runs on the main thread.
        activity.finish()
    }

    override fun onWebViewFinish(select: String?) {
        val log = "[showTerms] webView finish: $select"
        LoggerImpl.d(AuthV4.TAG, log)
        val result = ResultAPI()
        // Unlike the error path, this callback runs directly on the calling thread without posting
        // to the main looper.
        listener.onAuthV4ShowTerms(result)
        activity.finish()
    }
}
