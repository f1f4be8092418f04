package com.galvivo.authv4.webviewflow

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import com.galvivo.ResultAPI
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.logger.LoggerImpl
import com.galvivo.service.R
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Util
import com.galvivo.webview.HiveSchemeHandler

import org.json.JSONObject

class AuthV4GamerIdView(
    private val activity: Activity,
    private val url: String,
    private val basePostData: JSONObject?,
    private var dismissListener: DismissListener
) {
    interface DismissListener {
        fun onDismiss(resultAPI: ResultAPI, player: String)
    }
    val TAG = "AuthV4GamerIdView"
    /**
     * Stays null until an outcome is recorded; dismiss then reports -98 CommonUnknown instead.
     */
    var returnResultAPI: ResultAPI? = null // 리턴 ResultAPI 저장용
    /**
     * Filled from the link's player parameter, on failure as well as success, and passed with
     * every result.
     */
    var player: String = ""
    lateinit var webView: HiveWebView

    init {
        // The content view is set before onCreateWebView because that method looks up the web view
        // by id in this layout.
        activity.setContentView(R.layout.hive_authv4_gamer_id_dialog)
        Util.hideSystemUI(activity.window)
        onCreateWebView()
    }

    fun show() {
        loadUrl()
    }

    fun onBackPressed(): Boolean {
        // Back always cancels with -6 AuthV4CancelDialog and reports the press as handled.
        returnResultAPI = ResultAPI(
            -6,
            ResultAPI.Code.AuthV4CancelDialog
        )
        dismiss()
        return true
    }

    /**
     * 로딩을 멈추고 메인 스레드에서 결과를 [DismissListener]로 전달
     */
    fun dismiss() {
        if (::webView.isInitialized && webView.isShown)
            webView.stopLoading()

        // Delivery is posted to the main looper so the listener runs on the UI thread whichever
        // thread called dismiss.
        Handler(Looper.getMainLooper()).post {
            returnResultAPI?.let {
                dismissListener.onDismiss(it, player)
            } ?: dismissListener.onDismiss(
                ResultAPI(
                    -98,
                    ResultAPI.Code.CommonUnknown,
                    "AuthV4GamerIdGamerIdDialog resultAPI not set"
                ),
                player
            )
        }
    }

    /** The page follows its activity: paused and resumed with it (once the web view exists). */
    fun onResume() {
        if (::webView.isInitialized) webView.onResume()
    }

    fun onPause() {
        if (::webView.isInitialized) webView.onPause()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun onCreateWebView() {
        webView = activity.findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.defaultTextEncodingName = "UTF-8"

        webView.webChromeClient = object : WebChromeClient() {}
        webView.webViewClient = object : HiveWebViewClient(object : HiveSchemeHandler() {
            override fun schemeEvent(webView: WebView, scheme: Scheme): Boolean {
                LoggerImpl.dL(TAG, "[AuthV4GamerIdDialog] schemeEvent \n ${scheme}")
                LoggerImpl.dR(TAG, "[AuthV4GamerIdDialog] schemeEvent")

                if (scheme.scheme != "hive" || scheme.host != "gamerid")
                    return false

                val params = scheme.parameter
                // A missing result_code counts as 0. Example: result_code=0 with player=p1 gives a
                // plain ResultAPI() and player p1; result_code=0 with no player, or result_code=2,
                // gives -1 AuthV4InvalidResponseData.
                val resultCode = params["result_code"]?.toInt() ?: 0
                val resultMsg = params["result_msg"] ?: ""
                player = params["player"] ?: ""

                returnResultAPI = if (resultCode == 0) {
                    if (player.isBlank()) {
                        LoggerImpl.d(TAG, "[AuthV4GamerIdDialog] schemeEvent() player is empty")
                        ResultAPI(
                            -1,
                            ResultAPI.Code.AuthV4InvalidResponseData
                        )
                    } else {
                        ResultAPI()
                    }
                } else {
                    LoggerImpl.w(TAG, "[AuthV4GamerIdDialog] schemeEvent() InvalidResponseData resultCode: ${resultCode}, resultMsg: $resultMsg")
                    ResultAPI(
                        -1,
                        ResultAPI.Code.AuthV4InvalidResponseData
                    )
                }

                // Each recognised link ends the page, success or not, and true marks the link as
                // consumed.
                dismiss()
                return true
            }
        }) {
            override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                """
                    
                    receivedErrorEvent()
                    errorCode: $errorCode
                    description: $description
                    failingUrl: $failingUrl
                    
                """.trimIndent().also { LoggerImpl.d(TAG, it) }

                // Any load error is reported as -5 AuthV4NetworkError and closes the page.
                returnResultAPI = ResultAPI(
                    -5,
                    ResultAPI.Code.AuthV4NetworkError
                )

                dismiss()
            }
        }
    }

    private fun loadUrl() {
        // The token is set before either load path runs.
        webView.setOauthToken(HiveLifecycle.account.oauthToken)
        basePostData?.let { base -> // POST
            webView.postUrl(url, base.toString().toByteArray())
            // Returning here skips the GET below when post data exists; the JSON is sent as the
            // UTF-8 bytes of its string form.
            return
        }

        webView.loadUrl(url) // GET
    }
}
