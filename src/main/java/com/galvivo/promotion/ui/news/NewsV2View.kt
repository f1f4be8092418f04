/*
 * Hosts a web view inside a FrameLayout that loads a URL by POSTing a JSON body, and handles back
 * navigation, load errors and state saving around it. Subclasses build the layout in onCreateView
 * and must assign webView there, because initialize runs onCreateView and then onCreateWebView,
 * which configures clients and settings, registers the retry bridge and sends the first POST. Load
 * errors switch to a bundled error page whose retry reaches postWebView through the "Android"
 * JavaScript bridge. Saving and restoring go through a Bundle that holds both a SavedState with
 * url, body and back-button flag and the web view's own history.
 */
package com.galvivo.promotion.ui.news

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.customview.view.AbsSavedState
import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.Scheme
import com.galvivo.ui.webview.HiveWebView
import com.galvivo.ui.webview.HiveWebViewClient
import org.json.JSONObject

abstract class NewsV2View(
    val activity: Activity,
    private var url: String,
    private var basePostData: JSONObject?,
    showBackButton: Boolean
) : FrameLayout(activity) {
    companion object {
        const val KEY_SAVE_PARCEL = "NewsV2View.SAVE_PARCEL_KEY"
    }

    var showBackButton: Boolean = showBackButton
    protected var buttonClickListener: ButtonClickListener? = null

    enum class ViewType(val value: String) {
        FrameView("FrameView"),
        FullScreenView("FullScreenView"),
    }

    interface ButtonClickListener {
        fun onBack()
    }

    lateinit var viewType: ViewType
    lateinit var webView: HiveWebView

    /**
     * The order matters: if onCreateView leaves webView unassigned, onCreateWebView returns
     * without setting up or loading anything.
     */
    fun initialize() {
        onCreateView()
        onCreateWebView()
    }

    /**
     * Walks back through web history first; only when there is no earlier page does it hand the
     * back action to the listener, and nothing happens if no listener was set.
     */
    fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            buttonClickListener?.onBack()
        }
    }

    /**
     * Sends nothing when url is blank or basePostData is null; there is no GET fallback. The body
     * is the JSON text encoded with the platform default charset.
     */
    private fun postWebView() {
        if (url.isBlank()) return
        basePostData?.let {
            webView.postUrl(url, it.toString().toByteArray())
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    open fun onCreateWebView() {
        if (!this::webView.isInitialized) return

        webView.run {
            setWebViewClient(object : HiveWebViewClient() {
                override fun receivedErrorEvent(
                    view: WebView,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    showErrorPage()
                }

                override fun schemeEvent(
                    view: WebView,
                    scheme: Scheme
                ): Boolean {
                    // When the activity's scheme handler has been set, its return value decides
                    // whether the scheme counts as handled; otherwise HiveWebViewClient's default
                    // applies.
                    when (NewsV2Activity.isSchemeEventFuncInitialized) {
                        true -> return NewsV2Activity.schemeEventFunc.invoke(scheme)
                        false -> return super.schemeEvent(view, scheme)
                    }
                }
            })
            setWebChromeClient(object : WebChromeClient() {
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    Logger.d("[NewsV2View] onShowFileChooser()")
                    // File picking is delegated to the activity's shared chrome client when one
                    // exists, else to the base WebChromeClient.
                    NewsV2Activity.promotionWebChromeClient?.let {
                        return it.onShowFileChooser(
                            webView,
                            filePathCallback,
                            fileChooserParams
                        )
                    } ?: run {
                        return super.onShowFileChooser(
                            webView,
                            filePathCallback,
                            fileChooserParams
                        )
                    }
                }
            })
            settings.run {
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                // Cached resources are used whenever present, even if expired; the network is used
                // only on a cache miss.
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                // Fixes text at 100 percent so system font scaling does not resize page text.
                textZoom = 100
            }
            // Resources url error page retry event bridge
            addJavascriptInterface(object : Any() {
                @JavascriptInterface
                fun retry() {
                    // JavaScript interface calls arrive off the main thread, and WebView must be
                    // used on the main thread, so the re-POST is posted to the main looper.
                    Handler(Looper.getMainLooper()).post {
                        postWebView()
                    }
                }
            }, "Android")
        }
        // The first load comes after the clients and bridge are attached, so an error on the first
        // page already shows the error page with a working retry.
        postWebView()
    }

    abstract fun onCreateView()

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Only a SavedState produced by onSaveInstanceState carries url, body and flag; any other
        // state goes straight to the superclass.
        if (state is SavedState) {
            state.run {
                super.onRestoreInstanceState(superState)
                this@NewsV2View.url = this@run.url ?: ""
                this@NewsV2View.basePostData = JSONObject(this@run.basePostData ?: "")
                // A missing flag becomes true; any saved text other than "true", ignoring case,
                // gives false.
                this@NewsV2View.showBackButton = this@run.showBackButton?.toBoolean() ?: true
            }
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * Returns null, saving nothing, when the superclass returns null. All three fields are stored
     * as strings, so the flag becomes "true" or "false".
     */
    override fun onSaveInstanceState(): Parcelable? {
        return super.onSaveInstanceState()?.let {
            SavedState(it).apply {
                url = this@NewsV2View.url
                basePostData = this@NewsV2View.basePostData.toString()
                showBackButton = this@NewsV2View.showBackButton.toString()
            }
        }
    }

    fun setOnButtonClickListener(listener: ButtonClickListener?) {
        // A null listener is ignored, so this method cannot clear a listener that was already set.
        listener?.let { buttonClickListener = listener }
    }

    fun showErrorPage() {
        webView.stopLoading()
        val language = Configuration.getGameLanguage()
        webView.loadUrl("file:///android_res/raw/hive_error_embed_v2.html?lang=${language}")
        webView.clearHistory()
    }

    /**
     * Pairs with onRestoreInstanceState(Bundle): the view's own fields go under KEY_SAVE_PARCEL
     * and the web view writes its history into the same bundle.
     */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_SAVE_PARCEL, onSaveInstanceState())
        webView.saveState(outState)
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        onRestoreInstanceState(savedInstanceState.getParcelable<Parcelable>(KEY_SAVE_PARCEL))
        webView.restoreState(savedInstanceState)
    }

    /**
     * The Parcel constructor reads url, basePostData and showBackButton in the same order
     * writeToParcel writes them; changing one order without the other mixes up the fields.
     */
    internal class SavedState : AbsSavedState {
        var url: String? = null
        var basePostData: String? = null
        var showBackButton: String? = null

        constructor(superState: Parcelable) : super(superState) {}

        constructor(source: Parcel, loader: ClassLoader?) : super(source, loader) {
            url = source.readString()
            basePostData = source.readString()
            showBackButton = source.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(url)
            dest.writeString(basePostData)
            dest.writeString(showBackButton)
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static Java field, where Parcelable unmarshalling
             * looks it up.
             */
            @JvmField
            val CREATOR: Parcelable.ClassLoaderCreator<SavedState> =
                object : Parcelable.ClassLoaderCreator<SavedState> {
                    override fun createFromParcel(source: Parcel, loader: ClassLoader): SavedState {
                        return SavedState(source, loader)
                    }

                    override fun createFromParcel(source: Parcel): SavedState {
                        return SavedState(source, null)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }
}
