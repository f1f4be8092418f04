/*
 * Breaks a URI into scheme, host, path and a map of query parameters while keeping the whole URI
 * text in url; the String constructor parses and hands off to the Uri constructor, which fills the
 * map.
 */
package com.galvivo.core

import android.net.Uri

data class Scheme(
    var scheme: String?,
    var host: String?,
    var path: String?,
    var parameter: MutableMap<String, String> = mutableMapOf(),
    var url : String
) {
    constructor(uri: Uri): this (
        scheme = uri.scheme,
        host =  uri.host,
        path = uri.path,
        url =  uri.toString()
    ) {
        // Non-hierarchical URIs such as mailto:x make queryParameterNames throw, leaving parameter
        // empty with only a warning logged.
        runCatching {
            uri.queryParameterNames
        }.onSuccess { qs ->
            for (key in qs) {
                try {
                    // For a key repeated in the query, getQueryParameter gives only its first
                    // value.
                    parameter.put(key, uri.getQueryParameter(key))
                } catch (t: Exception) {
                    Logger.w("[Scheme] getQueryParameter Exception : $t")
                }
            }
        }.onFailure {
            // URI 가 쿼리 파라미터 형태로 오지않는다면, if this isn't a hierarchical URI. Throwable: getQueryParameterNames
            Logger.w("[Scheme] if this isn't a hierarchical URI. Throwable: ${it.message}")
        }


    }

    constructor(stringUrl: String) : this (
        uri = Uri.parse(stringUrl)
    )
}
