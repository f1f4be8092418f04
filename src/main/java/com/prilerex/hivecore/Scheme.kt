/*
 * Splits a URL string or an android Uri into scheme, host, path and a map of query parameters,
 * keeping the Uri's string form as url.
 */
package com.prilerex.hivecore

import android.net.Uri

data class Scheme(
    var scheme: String?,
    var host: String?,
    var path: String?,
    var parameter: MutableMap<String, String> = mutableMapOf(),
    // from android.net.Uri#toString
    var url: String
) {
    constructor(stringUrl: String): this(Uri.parse(stringUrl))

    constructor(uri: Uri): this(uri.scheme, uri.host, uri.path, url = uri.toString()) {
        // check if this isn't a hierarchical URI
        runCatching {
            uri.queryParameterNames
        }.onSuccess {
            it.forEach { key ->
                try {
                    // A failure on one key is logged and skipped, so the remaining keys are still
                    // collected.
                    parameter[key] = uri.getQueryParameter(key)
                } catch (e: Exception) {
                    Logger.w("[Scheme] getQueryParameter Exception : $e")
                }
            }
        }.onFailure {
            Logger.w("[Scheme] if this isn't a hierarchical URI. Throwable: ${it.message}")
        }
    }
}
