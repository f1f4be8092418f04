/*
 * Shows a review prompt dialog inside a hosting activity and ties the dialog to that activity's
 * lifecycle. On creation it copies the response labels and URL into a UI model and builds the
 * dialog with a LegacyReviewListener holding the same review, API name, listener and activity.
 * Later callbacks forward configuration changes to the dialog and cancel it on destroy.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.protocol.promotionv2.Review
import com.galvivo.Promotion
import com.galvivo.promotion.ui.PromotionReviewDialog
import com.galvivo.ui.OnActivityLifecycle

internal class LegacyReviewLifecycle(
    private val review: Review,
    private val apiName: String,
    private val listener: Promotion.PromotionViewListener?
) : OnActivityLifecycle() {
    /**
     * Assigned only in onCreate, while onDestroy and onConfigurationChanged read it, so those
     * would throw if they ran before onCreate.
     */
    lateinit var promotionReviewDialog: PromotionReviewDialog
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        val reviewModel = com.galvivo.promotion.ui.model.Review(
            review.response.labelTitle,
            review.response.labelMsg,
            review.response.labelOk,
            review.response.labelNo,
            review.response.labelNext,
            review.response.url
        )
        promotionReviewDialog = PromotionReviewDialog(
            activity, reviewModel, LegacyReviewListener(
                review,
                apiName,
                listener,
                activity
            )
        )
        promotionReviewDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish()) {
            promotionReviewDialog.cancel()
        }
        super.onDestroy(activity)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        promotionReviewDialog.onConfigurationChanged(activity, newConfig)
    }
}
