/*
 * Handles a parsed custom-scheme link. execute() first checks that the scheme equals
 * COMMON_SCHEME, then routes on the host to one of the ICommonScheme actions. Only gobrowser does
 * real work: it decodes its url parameter and opens it with an ACTION_VIEW intent, while the other
 * actions only log. execute() returns true whenever the scheme matched, even for an unknown host,
 * so callers treat such a link as consumed.
 */
package com.galvivo.ui.webview

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.galvivo.core.Logger
import com.galvivo.core.Scheme
import com.galvivo.core.startActivityCatching

import java.net.URLDecoder

class CommonSchemeHandler(
    val scheme: Scheme,
    val context: Context?
) : ICommonScheme {

    companion object {
        private const val COMMON_SCHEME = "hiveclient"
    }

    fun execute(): Boolean {
        return try {
            // A missing scheme or host throws here, and the catch below turns that into a false
            // result.
            val scheme = scheme.scheme ?: error("scheme is null.")
            val host = this.scheme.host ?: error("host is null.")

            if (scheme != COMMON_SCHEME) {
                return false
            }else if(host == "getpicture"){
                getpicture()
            }else if(host == "gobrowser"){
                gobrowser()
            }else if(host == "sharesns"){
                sharesns()
            }else if(host == "sendsms"){
                sendsms()
            }else {
                Logger.d("[SchemeController] This host($host) is not supported.")
            }
            true
        } catch (e: Exception) {
            Logger.w("[SchemeController] execute() Exception.\nMessage: ${e.message}")
            false
        }
    }

    override fun getpicture() {
        Logger.d("[SchemeController] getpicture(). This is not yet supported.")
    }

    override fun gobrowser() {
        Logger.d("[SchemeController] gobrowser().")
        try {
            val url = scheme.parameter["url"] ?: error("url is null.")
            val decodeUrl = URLDecoder.decode(url, Charsets.UTF_8.name())
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(decodeUrl)
            }
            // With a null context nothing is launched and nothing is logged.
            context?.startActivityCatching(intent)
        } catch (e: Exception) {
            Logger.w("[SchemeController] gobrowser()\nException: ${e.message}")
        }

    }

    override fun sendsms() {
        Logger.d("[SchemeController] sendsms(). This is not yet supported.")
    }

    override fun sharesns() {
        Logger.d("[SchemeController] sharesns(). This is not yet supported.")
    }

}
