/*
 * Handles the buttons of the built-in review dialog. Each choice clears
 * PromotionImpl.mShowingReview, logs its response key, writes the callback log under fApiName,
 * notifies the listener with CLOSED and then finishes the host activity. onDialogShow only logs
 * and reports OPENED.
 */
package com.galvivo.promotion

import android.app.Activity
import com.galvivo.protocol.promotionv2.Review
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionReviewDialog

/**
 * activity is the host that every button handler finishes; fApiName tags each callback log line.
 */
internal class LegacyReviewListener(
    private val review: Review,
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?,
    private val activity: Activity
) : PromotionReviewDialog.PromotionReviewDialogListener {
    override fun onCancel() {
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(review.response.keyNo)
        val result = ResultAPI(ResultAPI.Code.Success, "NO")
        // The result is logged before it is delivered, so the log records it even when listener is
        // null.
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
        listener?.onPromotionView(
            result,
            Promotion.PromotionViewResultType.CLOSED
        )
        // The activity is finished after the listener call, so the listener runs while the host
        // activity is still alive.
        activity.finish()
    }

    override fun onReview() {
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(review.response.keyOk)
        val result = ResultAPI(ResultAPI.Code.Success, "OK")
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
        listener?.onPromotionView(
            result,
            Promotion.PromotionViewResultType.CLOSED
        )
        activity.finish()
    }

    override fun onNext() {
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(review.response.keyNext)
        val result = ResultAPI(ResultAPI.Code.Success, "NEXT")
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
        listener?.onPromotionView(
            result,
            Promotion.PromotionViewResultType.CLOSED
        )
        activity.finish()
    }

    override fun onDialogShow() {
        val result = ResultAPI()
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
        listener?.onPromotionView(
            result,
            Promotion.PromotionViewResultType.OPENED
        )
    }
}
