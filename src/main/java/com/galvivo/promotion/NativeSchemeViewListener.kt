package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI

/**
 * @brief 결과를 처리하지 않는 빈 리스너
 */
class NativeSchemeViewListener : Promotion.PromotionViewListener {
    /**
     * Every result and view type is dropped, so nothing reaches a caller.
     */
    override fun onPromotionView(result: ResultAPI, type: Promotion.PromotionViewResultType) {
    }
}
