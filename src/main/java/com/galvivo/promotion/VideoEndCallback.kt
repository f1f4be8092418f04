/*
 * Wraps a VideoEnd handler in a function-typed class and forwards each invocation to it unchanged.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.VideoEnd

internal class VideoEndCallback(private val callback: (VideoEnd) -> Unit) :
    (VideoEnd) -> Unit {
    override fun invoke(it: VideoEnd) {
        callback.invoke(it)
    }
}
