/*
 * Bundles a resource URL with an optional listener and the handler, main-thread by default, that
 * its callbacks are posted on.
 */
package com.prilerex.hivecore.cache

import android.os.Handler
import android.os.Looper

data class HiveResourceRequestData(
    val handler: Handler = Handler(Looper.getMainLooper()),
    val url: String,
    val listener: HiveResourceLoadingListener?
)
