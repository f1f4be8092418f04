/*
 * Handles the init response that decides whether the promotion UI opens. Transport failures and
 * server failures each reach the listener as CLOSED with their own error result. On success,
 * PromotionImpl.mShowing blocks duplicate shows and an empty web view list reports CLOSED.
 * Otherwise the flag is set and a UI activity driven by PromotionLifecycle is launched.
 */
package com.galvivo.promotion

import android.content.Intent

import com.galvivo.protocol.promotionv2.Init
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity

import java.util.ArrayList

internal class PromotionShowCallback(
    private val apiName: String,
    private val listener: Promotion.PromotionViewListener?,
    private val showAlways: Boolean,
    private val promotionWebviewType: Promotion.PromotionWebviewType
) : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(init: Init, CDN_LIST_COUNT: Int, webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        // The request result is checked before the response status, so a transport error wins even
        // if the response would also fail.
        if (init.response.result.isFailure) {
            LoggerImpl.w("[Promotion::showPromotion] request failed")
            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, init.response.result.toString())

            listener?.onPromotionView(
                ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError),
                Promotion.PromotionViewResultType.CLOSED
            )
        } else if (init.response.isFailure) {
            LoggerImpl.w("[Promotion::showPromotion] response failed")
            val result = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.PromotionServerResponseError,
                init.response.resultMessage
            )
            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())

            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
        } else {
            LoggerImpl.d("[Promotion::showPromotion] response success")
            // mShowing is set only after every check passes, so an error or an empty list leaves a
            // later call free to try again.
            if (PromotionImpl.mShowing) {
                val result = ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.PromotionAlreadyShowing,
                    "Duplicated Call of : $apiName"
                )
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                return
            }
            // An empty list means nothing to show, and it reports a default ResultAPI with CLOSED
            // instead of an error code.
            if (webViewInfoList.isEmpty()) {
                LoggerImpl.d("[Promotion::showPromotion] WebViewInfo is null or empty.")
                listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
                return
            }
            // Set before launching, so a second successful callback arriving meanwhile gets
            // PromotionAlreadyShowing.
            PromotionImpl.mShowing = true
            val intent = Intent().putExtra("hive_ui_activity_child_style", "Promotion")
            HiveUiActivity.launch(
                HiveActivity.getRecentActivity(),
                intent,
                PromotionLifecycle(webViewInfoList, showAlways, apiName, promotionWebviewType, listener)
            )
        }
    }
}
