/*
 * Handles an init response for the Mercury module and returns a combined JSON result instead of a
 * list of view items. Transport and response failures are checked in that order and reported
 * directly with a null result. On success, all the data is delegated to
 * PromotionImpl.combineViewInfoForMercury together with the mercuryViewID from the constructor.
 * The listener call is then posted to the main looper.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import java.util.ArrayList

internal class GetViewInfoWithCustomTypeForMercuryCallback(
        private val fApiName: String,
        private val listener: Promotion.PromotionViewInfoWithJSONListener?,
        private val mercuryViewID: Int
) : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {

    override fun invoke(
            init: Init,
            loopCount: Int,
            webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>
    ) {
        if (init.response.result.isFailure) {
            LoggerImpl.w(
                    "[Promotion::getViewInfoWithCustomTypeForMercuryModule] request failed"
            )
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, init.response.result.toString())
            listener?.onReceiveInfo(
                    ResultAPI(
                            ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError
                    ), null
            )
        } else if (init.response.isFailure) {
            LoggerImpl.w(
                    "[Promotion::getViewInfoWithCustomTypeForMercuryModule] response failed"
            )
            val result =
                    ResultAPI(
                            ResultAPI.RESPONSE_FAIL, ResultAPI.Code.PromotionServerResponseError
                    )
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
            listener?.onReceiveInfo(result, null)
        } else {
            LoggerImpl.i("[Promotion::getViewInfoWithCustomTypeForMercuryModule] success")

            // Unlike GetViewInfoCallback, loopCount is used here and passed on together with the
            // whole init object. The leading true is a fixed argument to the combiner.
            val resultJson =
                    PromotionImpl.combineViewInfoForMercury(
                            true,
                            mercuryViewID,
                            init,
                            loopCount,
                            webViewInfoList
                    )
            val result = ResultAPI(ResultAPI.Code.Success, init.response.resultMessage)
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
            Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(result, resultJson) }
        }
    }
}
