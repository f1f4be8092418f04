/*
 * Wraps a VideoClose handler in a function-typed class and forwards each invocation to it
 * unchanged.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.VideoClose

internal class VideoCloseCallback(private val callback: (VideoClose) -> Unit) :
    (VideoClose) -> Unit {
    override fun invoke(it: VideoClose) {
        callback.invoke(it)
    }
}
