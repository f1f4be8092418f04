package com.galvivo.webview

import android.net.Uri
import android.webkit.WebView
import com.galvivo.core.Scheme
import com.galvivo.core.webview.SchemeHandler

/**
 * A SchemeHandler that hands each URL to schemeEvent as a parsed Scheme.
 */
abstract class HiveSchemeHandler : SchemeHandler {
    abstract fun schemeEvent(view: WebView, scheme: Scheme): Boolean

    override fun handle(view: WebView, uri: Uri): Boolean = schemeEvent(view, Scheme(uri))
}
