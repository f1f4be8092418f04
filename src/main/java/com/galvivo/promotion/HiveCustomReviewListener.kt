/*
 * Turns choices on a custom review dialog into promotion results. Each button handler clears
 * PromotionImpl.mShowingReview, logs the chosen response key and reports a CLOSED result whose
 * message names the choice. onDialogShow reports OPENED and leaves the flag alone. A null listener
 * simply drops every result.
 */
package com.galvivo.promotion

import android.content.Intent
import android.net.Uri
import com.galvivo.core.Logger
import com.galvivo.core.Scheme
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.promotionv2.Review
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.promotion.ui.customreview.PromotionCustomReviewListener

/**
 * review supplies the keyOk, keyNo and keyNext log keys. customReview supplies the custom button's
 * log key and result message, and protocolCustomReview supplies the URL that button opens.
 */
internal class HiveCustomReviewListener(
    private val listener: Promotion.PromotionViewListener?,
    private val review: Review,
    private val customReview: Review.ReviewResponse.CustomReview,
    private val protocolCustomReview: Review.ReviewResponse.CustomReview
) : PromotionCustomReviewListener {

    override fun onCancel() {
        Logger.i("[Promotion] onCancel()")
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(review.response.keyNo)
        val result = ResultAPI(ResultAPI.Code.Success, "NO")
        listener?.onPromotionView(
            result,
            Promotion.PromotionViewResultType.CLOSED
        )
    }

    override fun onReview() {
        Logger.i("[Promotion] onReview()")
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(review.response.keyOk)
        val result = ResultAPI(ResultAPI.Code.Success, "OK")
        listener?.onPromotionView(
            result,
            Promotion.PromotionViewResultType.CLOSED
        )
    }

    override fun onNext() {
        Logger.i("[Promotion] onNext()")
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(review.response.keyNext)
        val result = ResultAPI(ResultAPI.Code.Success, "NEXT")
        listener?.onPromotionView(
            result,
            Promotion.PromotionViewResultType.CLOSED
        )
    }

    override fun onCustom() {
        Logger.i("[Promotion] onCustom()")
        PromotionImpl.mShowingReview = false
        PromotionImpl.logReview(customReview.customButtonType)
        // A blank URL skips navigation, but the result is still delivered. Otherwise the URL is
        // first offered to the promotion scheme handler. Only when that returns false is it opened
        // as an ACTION_VIEW intent from the most recent activity.
        if (protocolCustomReview.customButtonUrl.isNotBlank()) {
            // Any exception from building the Scheme, parsing the Uri or launching is printed and
            // swallowed, so the CLOSED result below is still sent.
            runCatching {
                val scheme = Scheme(protocolCustomReview.customButtonUrl)
                if (!PromotionImpl.processPromotionScheme(scheme)) {
                    HiveActivity.recentActivity.startActivityCatching(
                        Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(protocolCustomReview.customButtonUrl)
                        }
                    )
                }
            }.exceptionOrNull()?.printStackTrace()
        }
        val result = ResultAPI(ResultAPI.Code.Success, customReview.customButtonType)
        listener?.onPromotionView(
            result,
            Promotion.PromotionViewResultType.CLOSED
        )
    }

    override fun onDialogShow() {
        Logger.i("[Promotion] onDialogShow()")
        listener?.onPromotionView(
            ResultAPI(),
            Promotion.PromotionViewResultType.OPENED
        )
    }
}
