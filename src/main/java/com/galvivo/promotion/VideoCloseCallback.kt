package com.galvivo.promotion

import com.prilerex.hiveprotocol.promotionv2.VideoClose

/**
 * Adapts a caller lambda to the VideoClose handler type and forwards it unchanged.
 */
internal class VideoCloseCallback(private val callback: (VideoClose) -> Unit) :
    (VideoClose) -> Unit {
    override fun invoke(it: VideoClose) {
        callback.invoke(it)
    }
}
