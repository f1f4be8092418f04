/*
 * Chooses between the Google in-app review flow and the SDK's own review dialog. A failed response
 * is only logged; market "google" or "google_vn" with Play services available goes to
 * GoogleBase.launchReviewFlow, and every other case falls back to
 * PromotionImpl.internalShowReview.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Review
import com.galvivo.HiveActivity
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.GoogleBase

internal object NativeReviewCallback : (Review) -> Unit {
    override fun invoke(review: Review) {
        if (review.response.isFailure) {
            LoggerImpl.w("[Promotion::showNativeReview] response is failed")
            return
        }
        val market = review.response.market
        val isTrackSupported = market == "google" || market == "google_vn"
        val isPlayServicesAvailable = Android.isGooglePlayServicesAvailable(HiveActivity.recentActivity, false)
        if (isTrackSupported && isPlayServicesAvailable) {
            val google = HiveModuleManager.getHiveModule(GoogleBase::class.java.name) as? GoogleBase
            // If no GoogleBase module is registered, the cast gives null and only a warning is
            // logged, with no fallback dialog.
            google?.launchReviewFlow(HiveActivity.recentActivity) ?: run {
                LoggerImpl.w("[Promotion::showNativeReview] ::Extension_Google_Base is not included.")
            }
        } else {
            // Google Play 以外、または Google Play 開発者サービスが使えない場合
            PromotionImpl.internalShowReview(review)
        }
    }
}
