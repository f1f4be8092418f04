/*
 * Reports the video-close log request's outcome only to the logger: a warning if the response
 * failed, another line otherwise.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.VideoClose
import com.galvivo.logger.LoggerImpl

internal object LogVideoCloseCallback : (VideoClose) -> Unit {
    override fun invoke(videoEnd: VideoClose) {
        if (videoEnd.response.isFailure()) {
            LoggerImpl.w("[Promotion::logVideoClose] request failed")
        } else {
            LoggerImpl.d("[Promotion::logVideoClose] success")
        }
    }
}
