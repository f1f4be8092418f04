/*
 * Reports the review-click log request's outcome only to the logger: a warning if the response
 * failed, an info line otherwise.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.ReviewClick
import com.galvivo.logger.LoggerImpl

internal object LogReviewCallback : (ReviewClick) -> Unit {
    override fun invoke(reviewClick: ReviewClick) {
        if (reviewClick.response.isFailure()) {
            LoggerImpl.w("[Promotion::logReview] request failed")
        } else {
            LoggerImpl.i("[Promotion::logReview] success")
        }
    }
}
