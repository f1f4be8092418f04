/*
 * Shows a list of agreements one at a time in a web view dialog and moves through the list as each
 * page reports acceptance or fails to load. nextAgreement walks agreementList by index, show
 * decides whether the current entry can be displayed, and closeAgreement records the entry in
 * agreedList and then loads the next url or dismisses. destroyParentActivity tracks whether the
 * current entry is required; the listener callbacks and dismiss use it to choose between finishing
 * normally and exiting. A shared runnable skips entries whose page times out or errors, and Back
 * must be pressed twice within two seconds to close.
 */
package com.galvivo.authv4.webviewflow

import android.annotation.TargetApi
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.Toast

import com.galvivo.core.Scheme
import com.galvivo.Auth
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl.Agreement
import com.galvivo.base.Android
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.Resource
import com.galvivo.ui.webview.HiveWebViewClient

import java.util.ArrayList

/**
 * The listener passed in here is captured only by the callbacks built in init.
 */
internal class AuthV4AgreementView( activity: Activity,
                           private val agreementList: ArrayList<Agreement>,
                            agreementDialogListener: AuthV4AgreementView.AuthV4AgreementDialogListener?) : AuthV4WebView(activity) {
    /**
     * onAgreementFinish receives agreedList and the last string posted by the page script;
     * onAgreementDeny receives a NEED_EXIT result.
     */
    interface AuthV4AgreementDialogListener {
        fun onAgreementFinish(agreementList: ArrayList<Agreement>, strHwIds: String)
        fun onAgreementDeny(resultAPI: ResultAPI)
    }

    /**
     * Index into agreementList of the next entry to hand out; only nextAgreement advances it and
     * nothing resets it, so each entry is handed out at most once.
     */
    private var agreementCount = 0

    /**
     * Set by every load error and by a blank page, and cleared in onPageFinished;
     * LocalDataRunnable skips the entry when it is still set.
     */
    private var webViewErrorFlag: Boolean = false

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private val backKeyHandler: BackKeyHandler = BackKeyHandler()

    /**
     * True while the current entry is required. When true, closeAgreement dismisses instead of
     * advancing, and dismiss may finish the activity.
     */
    private var destroyParentActivity: Boolean = true

    /**
     * True from onPageStarted until onPageFinished; if it is still true when the 10-second
     * runnable fires, the page counts as timed out.
     */
    private var webViewTimeoutFlag = true

    private val agreement_version = -1

    val agreedList = arrayListOf<Agreement>()

    /**
     * Overwritten on every postMessage call, so only the latest message reaches the listener.
     */
    var jsMessage = ""

    private var backKeyText = "Back press again to exit."


    private var currentAgreement : Agreement? = null


    companion object {
        /**
         * Lives in the companion object, so it is shared by every instance; init resets it.
         */
        private var backKeyFlag: Boolean = false
    }

    /**
     * Handler() with no arguments binds to the looper of the constructing thread. Message 0, sent
     * 2000 ms after the first Back press, reopens the double-press window.
     */
    class BackKeyHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    backKeyFlag = false
                }
            }
            super.handleMessage(msg)
        }
    }

    init{
        backKeyFlag = false
        // The resource string is used when present, otherwise this literal.
        backKeyText = Resource.getString("hive_useragree_dialog_backkey") ?: "Tap the Back Button again to exit."
        // Takes index 0 and leaves agreementCount at 1; url stays empty until show takes the
        // entry's url.
        currentAgreement = nextAgreement()
        url = ""
        postData = if (!TextUtils.isEmpty(postData)) { postData } else { "" }
        // A navigation whose scheme and host match these two values is read in schemeEvent as
        // acceptance of the current page.
        scheme = "c2s"
        host = "activeuser"
        closeButtonType = CloseButtonType.TYPE_NONE
        // Both callbacks make the same choice and differ only in the result code: with exit events
        // enabled and a required entry they deny with NEED_EXIT; otherwise they finish with
        // agreedList and jsMessage.
        authV4WebViewDialogListener = object:AuthV4WebViewListener {
            override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
                if( agreementDialogListener != null ) {
                    if( ConfigurationImpl.exitEventEnabled ) {
                        if(destroyParentActivity) {
                            agreementDialogListener.onAgreementDeny(ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4AgreementFailWithWebviewError_DoExit, ""))
                        }
                        else {
                            agreementDialogListener.onAgreementFinish( agreedList, jsMessage )
                        }
                    }
                    else {
                        agreementDialogListener.onAgreementFinish( agreedList, jsMessage )
                    }
                }
            }

            override fun onWebViewFinish(parameter: String?) {
                if( agreementDialogListener != null ) {
                    if( ConfigurationImpl.exitEventEnabled ) {
                        if(destroyParentActivity) {
                            agreementDialogListener.onAgreementDeny(ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4AgreementFail_DoExit, ""))
                        }
                        else {
                            agreementDialogListener.onAgreementFinish( agreedList, jsMessage )
                        }
                    }
                    else {
                        agreementDialogListener.onAgreementFinish( agreedList, jsMessage )
                    }
                }
            }
        }
        createWebView(AgreementWebViewCallback())
    }


    /**
     * For example, with [A optional, B required] and A accepted, A is added to agreedList, B
     * becomes current and is required, and show loads B's url; after the last entry, nextAgreement
     * returns null and the dialog dismisses.
     */
    private fun closeAgreement() {
        if(destroyParentActivity) {
            dismiss()
        }
        else {
            // LocalDataRunnable clears currentAgreement before calling here, so a page that failed
            // to load is not added to agreedList.
            if( currentAgreement != null ) {
                agreedList.add(currentAgreement!!)
            }

            val next = nextAgreement()
            currentAgreement = next
            if( next != null ) {
                // show computes this again from the same view mode before it displays the entry.
                destroyParentActivity = (next.VIEWMODE == Agreement.ViewMode.REQUIRE)
                url = next.url ?: ""
                show()
            }
            else {
                dismiss()
            }
        }
    }

    /**
     * Returns the entry at agreementCount and then increments it. With a list of size 2, calls
     * return index 0, then 1, then null from then on; any exception also yields null.
     */
    private fun nextAgreement() : Agreement? {
        LoggerImpl.d(AuthV4.TAG, "[AuthV4AgreementDialog] nextAgreement: " + agreementCount)
        var next : Agreement? = null

        try {
            next = if ( agreementList.size > agreementCount ) {
                agreementList[agreementCount++]
            }
            else {
                null
            }
        }
        catch (e : Exception) {
            LoggerImpl.w(AuthV4.TAG, "nextAgreement exception: " + e)
            next = null
        }
        LoggerImpl.d(AuthV4.TAG, "\n" + next)
        return next
    }

    override fun createWebView(webViewClient : HiveWebViewClient) {
        super.createWebView(webViewClient)


        // Makes the window behind the dialog transparent.
        val view : View? = activity.window?.decorView
        view?.background = ColorDrawable(Color.TRANSPARENT)

        // The page calls this as hiveInterface.postMessage; on API 17 and later only methods
        // annotated with @JavascriptInterface are exposed to script.
        webView.addJavascriptInterface(object : Any(){
            @Suppress("unused")
            @JavascriptInterface
            fun postMessage(message:String){
                LoggerImpl.dL(AuthV4.TAG, "JS Interface : " + message)
                LoggerImpl.dR(AuthV4.TAG, "JS Interface")
                jsMessage = message
            }
        }, "hiveInterface");

    }

    private inner class AgreementWebViewCallback : HiveWebViewClient() {
        /**
         * One instance is shared by every callback, so removeCallbacks in onPageStarted also
         * cancels runs posted by earlier error callbacks.
         */
        var localDataRunnable = LocalDataRunnable()

        override fun onPageFinished(view: WebView, url: String) {
            LoggerImpl.dL(Auth.TAG, "[AuthV4AgreementDialog] \nonPageFinished url : $url")
            LoggerImpl.dR(Auth.TAG, "[AuthV4AgreementDialog] \nonPageFinished")
            // Clearing both flags makes any pending run of localDataRunnable do nothing, including
            // a run posted 2000 ms earlier by an error callback.
            webViewTimeoutFlag = false
            webViewErrorFlag = false
            progressBar?.visibility = View.GONE
            super.onPageFinished(view, url)
            // A page that ends as about:blank counts as a failure, and its skip runs at once with
            // a delay of 0.
            if (TextUtils.equals(url, "about:blank")) {
                LoggerImpl.d(AuthV4.TAG, "[AuthV4AgreementDialog] url is blank. try local view.\n")
                webViewErrorFlag = true
                mainHandler.postDelayed(localDataRunnable, 0)
            }
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            LoggerImpl.dL(Auth.TAG, "[AuthV4AgreementDialog] \nonPageStarted url : $url")
            LoggerImpl.dR(Auth.TAG, "[AuthV4AgreementDialog] \nonPageStarted")
            progressBar?.visibility = View.VISIBLE
            webViewTimeoutFlag = true
            // Rearms the timeout: cancels any pending run and posts a new one 10000 ms later. If
            // onPageFinished has not arrived by then, webViewTimeoutFlag is still true and the
            // entry is skipped.
            mainHandler.removeCallbacks(localDataRunnable)
            mainHandler.postDelayed(localDataRunnable, (10 * 1000).toLong())
            super.onPageStarted(view, url, favicon)
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            // Only main-frame responses schedule a skip; errors on subresources go to the base
            // class.
            if (request.isForMainFrame) {
                LoggerImpl.dL(AuthV4.TAG, "[AuthV4AgreementDialog] onReceivedHttpError url : " + request.url.toString())
                LoggerImpl.d(AuthV4.TAG, "[AuthV4AgreementDialog] onReceivedHttpError errorResponse : " + errorResponse.statusCode)
                webViewErrorFlag = true
                mainHandler.postDelayed(localDataRunnable, 2000)
            } else {
                super.onReceivedHttpError(view, request, errorResponse)
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            LoggerImpl.w(AuthV4.TAG, "[AuthV4AgreementDialog] onReceivedSslError ErrorCode : " + error.primaryError)
            LoggerImpl.w(AuthV4.TAG, "[AuthV4AgreementDialog] onReceivedSslError Description : $error")
            // The base class decides what to do with the handler; the skip is scheduled afterwards
            // either way.
            super.onReceivedSslError(view, handler, error)
            webViewErrorFlag = true
            mainHandler.postDelayed(localDataRunnable, 2000)
        }

        override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
            LoggerImpl.wL(AuthV4.TAG, "[AuthV4AgreementDialog] receivedErrorEvent url : " + failingUrl)
            LoggerImpl.w(AuthV4.TAG, "[AuthV4AgreementDialog] receivedErrorEvent errorCode : $errorCode")
            LoggerImpl.w(AuthV4.TAG, "[AuthV4AgreementDialog] receivedErrorEvent description : $description")
            webViewErrorFlag = true
            mainHandler.postDelayed(localDataRunnable, 2000)
        }

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            LoggerImpl.dL(Auth.TAG, "[AuthV4AgreementDialog] \nschemeEvent url : " + scheme)
            LoggerImpl.dR(Auth.TAG, "[AuthV4AgreementDialog] \nschemeEvent")
            try {
                // A match means the page accepted. The scheme url and parameter are stored on the
                // current entry, and clearing destroyParentActivity makes closeAgreement advance
                // even when the entry is required. Returning true consumes the navigation.
                if (this@AuthV4AgreementView.scheme == scheme.scheme && host == scheme.host) {
                    destroyParentActivity = false
                    currentAgreement?.scheme = scheme.url
                    currentAgreement?.parameter = scheme.parameter
                    closeAgreement()
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return super.schemeEvent(view, scheme)
        }

        // Skips the current agreement when its page timed out or failed to load.
        inner class LocalDataRunnable : Runnable {
            override fun run() {
                // Removing its own pending posts stops several queued error callbacks from
                // skipping more than one entry.
                mainHandler.removeCallbacks(this)
                if (webViewTimeoutFlag || webViewErrorFlag) {
                    progressBar?.visibility = View.GONE
                    // Clearing this forces an advance even for a required entry that failed.
                    destroyParentActivity = false
                    currentAgreement = null
                    closeAgreement()
                }
            }
        }
    }


    /**
     * An entry is displayed only when its show flag is true and its url is not blank. Otherwise
     * closeAgreement runs with the entry still current, so a hidden or url-less entry is added to
     * agreedList and the next one is shown in turn. A null current entry goes straight to
     * closeAgreement, which dismisses once the list is exhausted.
     */
    override fun show() {
        currentAgreement?.also { agreement ->
            val url = agreement.url
            if ( currentAgreement != null && agreement.show && !url.isNullOrBlank() ) {
                destroyParentActivity = (agreement.VIEWMODE == Agreement.ViewMode.REQUIRE)
                this.url = url!!
                super.show()
            }
            else {
                destroyParentActivity = false
                closeAgreement()
            }
        } ?: run {
            destroyParentActivity = false
            closeAgreement()
        }
    }

    override fun dismiss() {
        progressBar?.visibility = View.GONE
        // Loading is stopped only when the web view is visible on screen.
        if( webView.isShown ) {
            webView.stopLoading()
        }
        if( destroyParentActivity ) {
            super.dismiss()
            // When exit events are enabled, the activity is not finished here.
            if ( !com.galvivo.configuration.ConfigurationImpl.exitEventEnabled ) {
                Android.finish()
            }
        }
        else {
            super.dismiss()
        }
    }

    override fun onBackPressed() : Boolean {
        return internalBackPressed()
    }

    /**
     * Always notifies the page through backKeyPressed() and always returns true. The first press
     * shows a toast and opens a 2000 ms window; a second press inside that window dismisses the
     * dialog.
     */
    override fun internalBackPressed() : Boolean {
        webView.loadUrl("javascript:backKeyPressed();")

        if(!backKeyFlag) {
            Toast.makeText(HiveActivity.recentActivity, backKeyText, Toast.LENGTH_SHORT).show()
            backKeyFlag = true
            backKeyHandler.sendEmptyMessageDelayed(0, 2000)
            return true
        } else {
            dismiss()
            return true
        }
    }
}
