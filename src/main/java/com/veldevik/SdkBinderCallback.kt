package com.veldevik

/** Receives a result as a status and its data, as the engine bridge passes it on. */
fun interface SdkBinderCallback {
    fun onFinish(status: String, data: String)
}
