package com.galvivo.ui.webview

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.MimeTypeMap
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.core.Scheme
import com.galvivo.core.cache.HiveResourceLoader

abstract class HiveWebViewClient : WebViewClient() {

    open fun schemeEvent(view: WebView, scheme: Scheme): Boolean { return false }
    open fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {}

    /**
     * open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
     * open fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean
     * */
    private fun hiveSchemeHandle(view: WebView, uri: Uri): Boolean { // TODO 업데이트 시 재검토
        if(HiveWebView.isWhitelistDomain(uri.toString()).not()) {
            view.settings.javaScriptEnabled = false // javascript 비활성화
            if(view is HiveWebView) { view.blacklistDomain() }
        }
        return CommonSchemeHandler(Scheme(uri), view.context).execute() || schemeEvent(view, Scheme(uri).apply { Logger.d("[HiveWebViewClient] schemeEvent : $this") })
    }

    /**
     * open fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean
     * open fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean
     * */
    @TargetApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        Logger.d("[HiveWebViewClient] shouldOverrideUrlLoading WebResourceRequest : ${request.url}")
        return hiveSchemeHandle(view, request.url)
    }
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Logger.d("[HiveWebViewClient] shouldOverrideUrlLoading url : $url")
        return try {
            hiveSchemeHandle(view, Uri.parse(url))
        } catch (e: Exception) {
            Logger.w("[HiveWebViewClient] schemeEvent Exception : $e")
            false
        }
    }

    /**
     * open fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?): Boolean {}
     * open fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?): Boolean {}
     * */
    @RequiresApi(23)
    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        Logger.w("[HiveWebViewClient] onReceivedError \n    request url: ${request?.url}\n    request isForMainFrame: ${request?.isForMainFrame}\n    request headers: ${request?.requestHeaders}    error errorCode: ${error?.errorCode}\n    error description: ${error?.description}")
        if(request?.isForMainFrame == true) {
            receivedErrorEvent(view, error?.errorCode ?: -99, error?.description?.toString(), request.url?.toString())
        } else {
            /**
             * iframe Error (Ignore)
             */
            if (Logger.coreLogEnable) {
                if (HiveCoreInitializer.isInitContextInitialized()) {
                    Toast.makeText(HiveCoreInitializer.initContext, "onReceivedError in SubFrame(${error?.description?.toString()})", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) { // DEPRECATED API < 23 workaround
        Logger.w("[HiveWebViewClient] onReceivedError \n    errorCode: $errorCode\n    description: $description\n    failingUrl: $failingUrl")
        receivedErrorEvent(view, errorCode, description, failingUrl)
    }

    /**
     * Notify the host application of an SSL error before the ResourceLoader handles it.
     * If you would like to continue loading the resource, call proceed().
     * Otherwise, use stopLoading() or cancel() to cancel the load of the resource.
     *
     * The default behavior is to cancel the load.
     * */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        Logger.w("[HiveWebViewClient] onReceivedSslError errorCode: ${error.primaryError}, failingUrl : ${error.url}")
        super.onReceivedSslError(view, handler, error)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        Logger.d("[HiveWebViewClient] onPageStarted : $url")
        timeLogMap[url] = getCurrentTimeMillis()
        HiveResourceLoader.delayed()
        super.onPageStarted(view, url, favicon)
    }
    override fun onPageFinished(view: WebView, url: String) {
        Logger.d("[HiveWebViewClient] onPageFinished : $url (" + ( timeLogMap[url]?.let { getCurrentTimeMillis() - it } ?: "unknown") + " Millis)" )
        super.onPageFinished(view, url)
    }
    override fun onLoadResource(view: WebView, url: String) {
        Logger.d("[HiveWebViewClient] onLoadResource : $url")
        super.onLoadResource(view, url)
    }

    private val timeLogMap: MutableMap<String, Long> = mutableMapOf()
    private fun getCurrentTimeMillis() = System.currentTimeMillis()










    private fun hiveResourceHandle(url: String): WebResourceResponse? {
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        Logger.d("[HiveWebViewClient] extension: $extension, mimeType: $mimeType")

        if (mimeType != null && mimeType.startsWith("image", true) && !url.endsWith("favicon.ico", true)) {
            return HiveResourceLoader.loadResourceImmediately(url)?.run {
                WebResourceResponse(mimeType, "utf-8", this.inputStream())
            }
        }

        return null
    }

    /**
     * open fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse?
     * open fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse?
     * */
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        Logger.d("[HiveWebViewClient] shouldInterceptRequest WebResourceRequest(url) : $url")
        return hiveResourceHandle(url)
    }

    /**
     * open fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse?
     * open fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse?
     * */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        Logger.d("[HiveWebViewClient] shouldInterceptRequest WebResourceRequest(WebResourceRequest) : ${request.url}")
        return hiveResourceHandle(request.url.toString())
    }

}
