/*
 * Reports the video-end log request's outcome only to the logger: a warning if the response
 * failed, another line otherwise.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.VideoEnd
import com.galvivo.logger.LoggerImpl

internal object LogVideoEndCallback : (VideoEnd) -> Unit {
    override fun invoke(videoEnd: VideoEnd) {
        if (videoEnd.response.isFailure()) {
            LoggerImpl.w("[Promotion::logVideoEnd] request failed")
        } else {
            LoggerImpl.d("[Promotion::logVideoEnd] success")
        }
    }
}
