/*
 * Turns a successful init response plus a list of web view entries into PromotionViewInfo items,
 * each pairing a URL with a serialized POST body. Transport and response failures are reported
 * directly on the calling thread with a null list. Success is posted to the main looper. For each
 * entry, a promotion JSON object is built, nested under the promotion key of the base post data
 * produced by PromotionNetwork.putPromotionBasePostData, and stringified.
 */
package com.galvivo.promotion

import android.os.Handler
import android.os.Looper
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import java.util.ArrayList
import org.json.JSONObject

internal class GetViewInfoCallback(
        private val fApiName: String,
        private val listener: Promotion.PromotionViewInfoListener?
) : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {

    override fun invoke(
            init: Init,
            loopCount: Int,
            webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>
    ) {
        if (init.response.result.isFailure) {
            LoggerImpl.w("[Promotion::getViewInfo] request failed")
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, init.response.result.toString())
            listener?.onReceiveInfo(
                    ResultAPI(
                            ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError
                    ), null
            )
        } else if (init.response.isFailure) {
            LoggerImpl.w("[Promotion::getViewInfo] response failed")
            val result =
                    ResultAPI(
                            ResultAPI.RESPONSE_FAIL, ResultAPI.Code.PromotionServerResponseError
                    )
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
            listener?.onReceiveInfo(result, null)
        } else {
            LoggerImpl.i("[Promotion::getViewInfo] success")

            // An empty webViewInfoList still produces a success result with an empty list.
            val promotionViewInfoList = ArrayList<Promotion.PromotionViewInfo>()
            for (info in webViewInfoList) {
                val promotionView = JSONObject()
                promotionView.put(HiveKeys.KEY_content_key, info.contentKey)
                promotionView.put(HiveKeys.KEY_pid, info.pid)
                promotionView.put(HiveKeys.KEY_type_webview, info.typeWebView)
                // The forced flag is set to "on" for every entry, whatever the entry contains.
                promotionView.put(HiveKeys.KEY_forced, "on")

                // put base data
                val param = PromotionNetwork.putPromotionBasePostData(JSONObject())
                param.put(HiveKeys.KEY_promotion, promotionView)
                // The body is stored as a string, so later changes to param do not affect the item
                // already added.
                promotionViewInfoList.add(Promotion.PromotionViewInfo(info.url, param.toString()))
            }
            val result = ResultAPI(ResultAPI.Code.Success, init.response.resultMessage)
            LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
            Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(result, promotionViewInfoList) }
        }
    }
}
