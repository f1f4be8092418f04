package com.galvivo.ui.common.model

import android.webkit.WebChromeClient
import com.galvivo.core.OauthToken
import com.galvivo.core.webview.SchemeHandler
import com.galvivo.ui.common.view.HiveCustomViewBanner
import com.galvivo.ui.webview.HiveWebViewClient

/** Called when a Hive web screen closes. */
fun interface OnClosedListener {
    fun onClosed()
}

/** What a Hive web screen shows. */
sealed class HiveViewData

/** A full-screen web page, posted with postData when there is some. */
class HiveFullscreenViewData(
    val url: String?,
    val postData: String? = null,
    val webViewClient: HiveWebViewClient? = null,
    val chromeClient: WebChromeClient? = null
) : HiveViewData()

/** A framed web page with a navigation bar in the given colours. */
class HiveCustomViewBannerData(
    val appearance: HiveCustomViewBanner.ViewAppearance,
    val url: String,
    val postData: String,
    val token: OauthToken,
    val schemeHandler: SchemeHandler? = null,
    val chromeClient: WebChromeClient? = null
) : HiveViewData()
