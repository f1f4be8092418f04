/*
 * Intercepts WebView traffic: image requests are answered from HiveResourceLoader bytes when the
 * loader returns them, URL navigation is handed to the injected SchemeHandler, and main-frame
 * errors get one no-cache retry before reaching the overridable receivedErrorEvent hook.
 * onPageStarted records a start time per URL in timeLogMap, and onPageFinished reads it to log how
 * long the load took. The deprecated and request-based variants of each callback pass into the
 * same private helpers, so both take the same path. Subclasses supply the SchemeHandler and may
 * override receivedErrorEvent.
 */
package com.galvivo.core.webview

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.MimeTypeMap
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.core.cache.HiveResourceLoader

abstract class HiveWebViewClient(private val schemeHandler: SchemeHandler) : WebViewClient() {

    /**
     * Keyed by page URL; a finish for a URL with no recorded start logs "unknown" instead of a
     * duration.
     */
    private val timeLogMap = mutableMapOf<String, Long>()

    private val currentTimeMillis: Long
        get() = System.currentTimeMillis()

    /**
     * Returns a response only for image MIME types, excluding favicon.ico, whose bytes the loader
     * returns; null lets the WebView fetch the resource itself. Example: a URL ending in a.png
     * gives extension "png" and type "image/png", so it is served from loader data when present.
     */
    private fun hiveResourceHandle(url: String): WebResourceResponse? {
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url)
        val fileMimeType =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
        if (fileMimeType != null && fileMimeType.startsWith("image")) {
            if (!url.contains("favicon.ico")) {
                val data: ByteArray? = HiveResourceLoader.loadResourceImmediately(url)
                if (data != null) {
                    Logger.d("[HiveWebViewClient] intercept request success: $url ($fileExtension, $fileMimeType)")
                    return WebResourceResponse(
                        fileMimeType, "utf-8",
                        data.inputStream()
                    )
                }
            }
        }
        return null
    }

    /**
     * Retry main frame loading when cache miss error occurs
     */
    private fun mainFrameErrorReload(
        view: WebView,
        errorCode: Int,
        description: String?,
        failingUrl: String?,
    ) {
        // The retry happens only while cacheMode is LOAD_DEFAULT; because the retry switches it to
        // LOAD_NO_CACHE, a second cache miss goes to receivedErrorEvent instead of retrying again.
        if (view.settings.cacheMode == WebSettings.LOAD_DEFAULT &&
            description == "net::ERR_CACHE_MISS"
        ) {
            Logger.w("[HiveWebViewClient] Main frame cache miss error, Try no cache reload.")
            view.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            if (failingUrl != null) {
                // Retrying by URL also turns off supportHiveTheme in a HiveWebView's request
                // options before loading.
                if (view is HiveWebView) {
                    view.requestOptions.supportHiveTheme = false
                }
                view.loadUrl(failingUrl)
            } else {
                // With no failing URL to load, the current page is reloaded under the new cache
                // mode.
                view.reload()
            }
        } else {
            // Other errors, and any miss after the first retry, go to the subclass hook.
            this.receivedErrorEvent(view, errorCode, description, failingUrl)
        }
    }

    /**
     * @param view The WebView that is initiating the callback.
     * @param errorCode The error code corresponding to an ERROR_* value.
     * @param description A String describing the error.
     * @param failingUrl The url that failed to load.
     */
    open fun receivedErrorEvent(
        view: WebView,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        Logger.d("[HiveWebViewClient] onPageStarted : $url")
        timeLogMap[url] = currentTimeMillis
        HiveResourceLoader.delayed()
        if (view is HiveWebView) {
            // URLs that are not whitelisted mark the HiveWebView as being on a blacklisted domain
            // before the page continues.
            val isBlacklistDomain = !HiveWebView.isWhitelistDomain(url)
            view.blacklistDomain(isBlacklistDomain)
        }
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        Logger.d("[HiveWebViewClient] onPageFinished : $url (${timeLogMap[url]?.let { currentTimeMillis - it } ?: "unknown"} Millis)")
        super.onPageFinished(view, url)
    }

    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view, url)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        Logger.d("[HiveWebViewClient] shouldOverrideUrlLoading url : $url")
        // Parse or handler exceptions are logged and return false, so the WebView loads the URL
        // itself.
        return try {
            val parseUrl = Uri.parse(url)
            schemeHandler.handle(view, parseUrl)
        } catch (e: Exception) {
            Logger.w("[HiveWebViewClient] schemeEvent Exception : $e")
            false
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest,
    ): Boolean {
        Logger.d("[HiveWebViewClient] shouldOverrideUrlLoading WebResourceRequest : ${request.url}")
        // The handler's result is returned as is; true means the WebView does not load the
        // request.
        return schemeHandler.handle(view, request.url)
    }

    @Deprecated("Deprecated in Java")
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        return hiveResourceHandle(url)
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest,
    ): WebResourceResponse? {
        val url = request.url.toString()
        return hiveResourceHandle(url)
    }

    override fun onReceivedSslError(
        view: WebView,
        handler: SslErrorHandler,
        error: SslError
    ) {
        Logger.w("[HiveWebViewClient] onReceivedSslError errorCode: ${error.primaryError}, failingUrl : ${error.url}")
        // super keeps the platform default, which cancels the load.
        super.onReceivedSslError(view, handler, error)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        Logger.w("[HiveWebViewClient] onReceivedError \n    request url: ${request?.url}\n    request isForMainFrame: ${request?.isForMainFrame}\n    request headers: ${request?.requestHeaders}\n    error errorCode: ${error?.errorCode}\n    error description: ${error?.description}")
        // Only main-frame failures go to the retry logic; subframe failures only show a toast, and
        // only when core logging is on and the init context is available.
        if (request?.isForMainFrame == true) {
            mainFrameErrorReload(
                view = view,
                errorCode = error?.errorCode ?: -99,
                description = error?.description?.toString(),
                failingUrl = request.url?.toString()
            )
        } else {
            if (Logger.coreLogEnable && HiveCoreInitializer.isInitContextInitialized()) {
                Toast.makeText(
                    HiveCoreInitializer.getInitContext(),
                    "onReceivedError in SubFrame(${error?.description?.toString()})",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        Logger.w("[HiveWebViewClient] onReceivedError \n    errorCode: $errorCode\n    description: $description\n    failingUrl: $failingUrl")
        // This legacy callback carries no frame information, so every error goes to the retry
        // logic.
        mainFrameErrorReload(
            view = view,
            errorCode = errorCode,
            description = description,
            failingUrl = failingUrl,
        )
    }
}
