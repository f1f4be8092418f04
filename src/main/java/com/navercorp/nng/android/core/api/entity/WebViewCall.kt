/*
 * Holds a URL to load together with an optional, replaceable map of request headers.
 */
package com.navercorp.nng.android.core.api.entity

import androidx.annotation.Keep

@Keep
data class WebViewCall(
    val url: String,
    var headerMap: Map<String, String>?
)
