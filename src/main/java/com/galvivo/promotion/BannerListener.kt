/*
 * Turns image banner events into log requests: a finished load sends an open log, and a touch
 * sends a click log.
 */
package com.galvivo.promotion

import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewImageBanner
import org.json.JSONObject

/**
 * @brief 프로모션 이미지 배너가 제대로 불려졌는지, 터치됬는지 확인할 때 쓰이는 함수
 */
class BannerListener : PromotionViewImageBanner.PromotionViewImageBannerListener {
    override fun onLoadingComplete(webViewInfo: PromotionView.WebViewInfo) {
        // The view's info is passed through its JSON string form to build the network layer's
        // WebViewInfo.
        val info = PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString()))
        PromotionNetwork.newsLogOpenAPI(info, OpenBannerLogCallback)
    }

    override fun onTouch(webViewInfo: PromotionView.WebViewInfo) {
        val info = PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString()))
        // The click callback keeps the original view info so it can open the banner's link
        // afterwards.
        PromotionNetwork.newsLogClickAPI(info, ClickBannerLogCallback(webViewInfo))
    }
}
