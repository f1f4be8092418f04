/*
 * Connects a picture chooser result to a WebView file chooser callback. On a successful pick with
 * a URI, read permission is granted to the app's own package through the most recent activity, and
 * the URI is delivered as a one-element array. Any other outcome delivers null.
 */
package com.galvivo.promotion

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.HivePicture
import com.galvivo.logger.LoggerImpl

class PromotionChromeClientFileChooserListener(private val filePathCallback: ValueCallback<Array<Uri>>?) :
        HivePicture.ChooserResultListener {
    override fun onChooserResult(result: ResultAPI, uri: Uri?) {
        LoggerImpl.d(
                "[PromotionChromeClient] HivePicture.onChooserResult()\nResultAPI: $result Uri: $uri")
        if (result.isSuccess && uri != null) {
            // The permission is requested from the recent activity and granted to this app's own
            // package name, so the WebView can read the chosen content URI.
            HiveActivity.recentActivity.grantUriPermission(
                    HiveActivity.recentActivity.packageName,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // A null filePathCallback makes both branches no-ops, but the permission grant above
            // still happens.
            filePathCallback?.onReceiveValue(arrayOf(uri))
        } else filePathCallback?.onReceiveValue(null)
    }
}
