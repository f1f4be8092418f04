package com.galvivo.promotion

import com.galvivo.promotion.ui.PromotionView

/**
 * @brief 프로모션뷰에 표시할 웹뷰의 포스트 데이터 만들때 쓰이는 함수
 */
object WebViewPostDataGenerator : (PromotionView.WebViewInfo, String) -> String {
    /**
     * Passes both arguments unchanged to PromotionImpl.generatePromotionViewPostData.
     */
    override fun invoke(info: PromotionView.WebViewInfo, postParam: String): String {
        return PromotionImpl.generatePromotionViewPostData(info, postParam)
    }
}
