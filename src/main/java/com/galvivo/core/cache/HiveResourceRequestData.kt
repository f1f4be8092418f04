package com.galvivo.core.cache

import android.os.Handler
import android.os.Looper

/**
 * Hive resource loader request data
 */
data class HiveResourceRequestData(
    val handler: Handler = Handler(Looper.getMainLooper()),
    val url: String,
    val listener: HiveResourceLoadingListener?
)
