/*
 * Handles the view info reply for a mercury promotion view and passes it to an optional listener.
 * A request failure becomes a network error and a response failure becomes a server response
 * error; both are sent with null info on the calling thread. On success, PromotionImpl combines
 * the info using isForced and mercuryViewID, and the listener receives it on the main thread.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * @brief 머큐리 프로모션뷰에 사용되는 뷰 정보 불러오는 함수
 */
class MercuryViewInfoCallback(
    private val listener: Promotion.PromotionViewInfoWithJSONListener?,
    private val isForced: Boolean,
    private val mercuryViewID: Int
) : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(
        init: Init,
        type: Int,
        info: ArrayList<PromotionNetwork.WebViewInfo>
    ) {
        when {
            // The request result is checked before the response itself, so a transport failure is
            // reported as a network error, never as a server error.
            init.response.result.isFailure -> {
                LoggerImpl.i("[Promotion::getViewInfoWithViewTypeForMercuryModule] request failed")

                val resultAPI = ResultAPI(
                    ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError
                )
                listener?.onReceiveInfo(resultAPI, null)
            }
            init.response.isFailure -> {
                LoggerImpl.i("[Promotion::getViewInfoWithViewTypeForMercuryModule] response failed")

                val resultAPI = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.PromotionServerResponseError
                )
                listener?.onReceiveInfo(resultAPI, null)
            }
            else -> {
                LoggerImpl.i("[Promotion::getViewInfoWithViewTypeForMercuryModule] success")

                val combinedInfo = PromotionImpl.combineViewInfoForMercury(
                    isForced, mercuryViewID, init, type, info
                )
                // The success result carries the server's result message.
                val resultAPI = ResultAPI(ResultAPI.Code.Success, init.response.resultMessage)
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    listener?.onReceiveInfo(resultAPI, combinedInfo)
                }
            }
        }
    }
}
