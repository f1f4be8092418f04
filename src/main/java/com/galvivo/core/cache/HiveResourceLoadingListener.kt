package com.galvivo.core.cache

/**
 * Told, on the request's handler, when a resource has loaded (from cache or network) or failed.
 */
interface HiveResourceLoadingListener {
    fun onLoadingComplete(url: String, data: ByteArray?)
    fun onLoadingFailed(url: String, message: String)
}
