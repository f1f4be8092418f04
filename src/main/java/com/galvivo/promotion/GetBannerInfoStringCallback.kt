/*
 * Maps a banner response to a ResultAPI and delivers it with the already-parsed banner list. A
 * transport failure becomes a network error, and a response failure becomes a server response
 * error. Every path, including the errors, posts the listener call to the main looper. The API
 * callback is logged once at the end for whichever result was chosen.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.protocol.promotionv2.Banner
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import java.util.ArrayList

internal class GetBannerInfoStringCallback(private val fApiName: String,
                                           private val listener: Promotion.PromotionBannerInfoListener?) : (Banner, ArrayList<Promotion.PromotionBanner>) -> Unit {

    override fun invoke(banner: Banner, bannerArrayList: ArrayList<Promotion.PromotionBanner>) {
        val result: ResultAPI
        if (banner.response.result.isFailure) {
            result = ResultAPI(
                ResultAPI.NETWORK,
                ResultAPI.Code.PromotionNetworkError
            )
            LoggerImpl.w("[Promotion::banner] request failed : ${banner.response.result}")
            // The error paths send null instead of the list, even though a list is always
            // supplied.
            Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(result, null) }
        } else if (banner.response.isFailure) {
            result = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.PromotionServerResponseError
            )
            LoggerImpl.w("[Promotion::banner] response failed : ${banner.response}")
            Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(result, null) }
        } else {
            result = ResultAPI()
            LoggerImpl.i("[Promotion::banner] success")
            Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(result, bannerArrayList) }
        }
        // Because the listener calls are posted, this log line normally runs before the listener
        // is invoked.
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
    }
}
