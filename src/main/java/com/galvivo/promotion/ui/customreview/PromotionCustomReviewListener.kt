package com.galvivo.promotion.ui.customreview

/** The choices of the custom review popup, and its showing. */
interface PromotionCustomReviewListener {
    fun onCancel()
    fun onReview()
    fun onNext()
    fun onCustom()
    fun onDialogShow()
}
