package com.galvivo.platformhelper

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galvivo.PlatformHelper
import com.galvivo.ResultAPI

/** What the in-app browser opens, and how (url bar hiding, toolbar colour). */
data class InAppBrowserData(
    val url: String,
    val urlBarHiding: Boolean,
    val navigationColor: String? = null
)

/**
 * Opens a page in the device's browser as a task of its own, and reports whether it could.
 */
object InAppBrowser {
    fun show(context: Context, data: InAppBrowserData, listener: PlatformHelper.InAppBrowserListener?) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(data.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val result = runCatching { context.startActivity(intent) }.fold(
            { ResultAPI() },
            { ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.CommonUnknown, it.toString()) }
        )
        listener?.onInAppBrowser(result)
    }
}
