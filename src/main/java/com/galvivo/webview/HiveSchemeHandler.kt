package com.galvivo.webview

import android.net.Uri
import android.webkit.WebView
import com.galvivo.core.Scheme
import com.galvivo.core.webview.SchemeHandler
import com.galvivo.ui.webview.CommonSchemeHandler

/**
 * The SDK web views' link handler: the common "hiveclient://" actions first, then the screen's own
 * schemeEvent (by default, not handled).
 */
abstract class HiveSchemeHandler : SchemeHandler {
    override fun handle(view: WebView, uri: Uri): Boolean =
        CommonSchemeHandler(Scheme(uri), view.context).execute() || schemeEvent(view, Scheme(uri))

    open fun schemeEvent(view: WebView, scheme: Scheme): Boolean = false
}
