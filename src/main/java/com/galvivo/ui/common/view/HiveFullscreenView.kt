/*
 * Shows a web page full screen inside an activity, with a progress spinner, an animated close
 * button and back-key handling. Construction copies the URL, POST body and optional caller clients
 * from the data object. It then builds wrapper clients and passes everything to the base class,
 * which inflates the layout, installs the wrappers and starts the load. The wrappers drive the
 * spinner themselves and forward only scheme handling and file choosing to the caller's clients.
 * Closing with the button, or pressing back when there is no history left, notifies the listener
 * and then finishes the activity.
 */
package com.galvivo.ui.common.view

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.Scheme
import com.galvivo.ui.R
import com.galvivo.ui.Resource
import com.galvivo.ui.common.model.HiveFullscreenViewData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.webview.HiveWebViewClient

/**
 * The listener may be null, in which case closing only finishes the activity.
 */
class HiveFullscreenView(activity: Activity, data: HiveFullscreenViewData, private val listener: OnClosedListener?) :
    HiveView(activity) {
    private lateinit var progressBar: ProgressBar
    private var closeButton: HiveAnimationButton? = null

    private val url: String?
    private val postData: String?

    private val webViewClient: HiveWebViewClient?
    private val chromeClient: WebChromeClient?

    init {
        url = data.url
        postData = data.postData

        webViewClient = data.webViewClient
        chromeClient = data.chromeClient
    }

    /**
     * Declared before the second init block because property initializers and init blocks run in
     * source order; calling initialize earlier would hand over a client that is still unset.
     */
    private val mWebViewClient: HiveWebViewClient = object : HiveWebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            progressBar.visibility = VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            progressBar.visibility = GONE
        }

        // Any load error replaces the page with the bundled error page instead of passing the
        // error to the caller's client.
        override fun receivedErrorEvent(
            view: WebView,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            showErrorPage(view)
        }

        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
            // The caller's client decides when one was supplied; the base handling runs only when
            // it is null.
            return webViewClient?.schemeEvent(view, scheme) ?: super.schemeEvent(view, scheme)
        }

        private fun showErrorPage(web: WebView?) {
            // Stopping first halts the failed load before the local error page is requested.
            web?.stopLoading()
            val displayLanguage = Configuration.getGameLanguage()
            web?.loadUrl("file:///android_res/raw/hive_error_embed.html?lang=$displayLanguage")
        }
    }

    private val mChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            // Progress is not forwarded to the caller's chrome client; only the file chooser below
            // is.
            progressBar.progress = newProgress
        }
        @RequiresApi(21)
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            return if (chromeClient != null) {
                chromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            } else {
                super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
        }
    }

    init {
        // Runs after both wrapper clients exist; initialize calls onCreateView, which sets
        // progressBar and closeButton before the load is started.
        initialize(activity, url, postData, mWebViewClient, mChromeClient)
    }

    private fun onBackPressed(activity: ComponentActivity) {
        activity.onBackPressedDispatcher.addCallback(
            activity,
            object: OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Steps back exactly one history entry, error-page entries included, and
                    // closes only when no history is left.
                    if (webView.canGoBack()) {
                        Logger.d("[HiveFullscreenView] onBackPressed goBack()")
                        webView.goBack()
                    } else {
                        Logger.d("[HiveFullscreenView] onBackPressed activity finish()")
                        // The listener is notified before the activity finishes.
                        listener?.onClosed()
                        activity.finish()
                    }
                }
            }
        )
    }

    override fun onCreateView(activity: Activity) {
        // The layout and view ids are looked up by name at runtime, and the inflated root is cast
        // to HiveView.
        mRoot = inflate(activity, Resource.getLayoutId(activity, "hive_authv4_dialog"), this) as HiveView
        // Assigning webView here is what lets initialize go on to configure and load it.
        webView = findViewById(Resource.getViewId(activity, "hive_authv4_webview"))

        // close button
        closeButton = findViewById<HiveAnimationButton>(Resource.getViewId(activity, "hive_authv4_close_button")).apply {
            setImageResource(R.drawable.authv4_social_close_btn_down_to_up_dark)
            offAnimationResourcesId = R.drawable.authv4_social_close_btn_up_to_down_dark
            onAnimationResourcesId = R.drawable.authv4_social_close_btn_down_to_up_dark
            setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
                override fun onClick() {
                    listener?.onClosed()
                    activity.finish()
                }
            })
        }

        // Must be set before loading starts, since the wrapper clients touch it in every
        // page-start, page-finish and progress callback.
        progressBar = findViewById(Resource.getViewId(activity, "hive_authv4_webview_spinner"))

        // Back handling is registered only for ComponentActivity hosts; other activities keep
        // their default back behaviour.
        val componentActivity = activity as? ComponentActivity
        if (componentActivity != null) {
            onBackPressed(componentActivity)
        }
    }
}
