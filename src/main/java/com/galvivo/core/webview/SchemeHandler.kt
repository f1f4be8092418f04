package com.galvivo.core.webview

import android.net.Uri
import android.webkit.WebView

/**
 * Decides what a WebView does with a URL it is about to load: true when handled here.
 */
interface SchemeHandler {
    fun handle(view: WebView, uri: Uri): Boolean
}
