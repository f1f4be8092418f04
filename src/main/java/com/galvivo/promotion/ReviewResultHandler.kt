/*
 * Handles the review request result. A request failure is logged and reported as CLOSED with
 * PromotionNetworkError. Anything else, including a response whose own failure flag is set, is
 * passed with the listener to PromotionImpl.internalShowReview.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Review
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class ReviewResultHandler(
    private val apiName: String,
    private val listener: Promotion.PromotionViewListener?
) : (Review) -> Unit {
    override fun invoke(review: Review) {
        when {
            review.response.result.isFailure -> {
                LoggerImpl.w("[Promotion::showReview] request failed")
                LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, review.response.result.toString())
                listener?.onPromotionView(
                    ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError),
                    Promotion.PromotionViewResultType.CLOSED
                )
            }
            else -> {
                LoggerImpl.i("[Promotion::showReview] request success")
                PromotionImpl.internalShowReview(review, listener)
            }
        }
    }
}
