package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Init
import com.galvivo.Promotion
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

/**
 * @brief 프로모션 초기화할 때 불리는 함수(오퍼월의 상태만 저장해두는데 쓰이는 로직만 있음
 */
object InitializeWebViewCallback : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(init: Init, type: Int, info: ArrayList<PromotionNetwork.WebViewInfo>) {
        when {
            // Only response.isFailure is checked here; response.result is not inspected
            // separately.
            init.response.isFailure -> {
                LoggerImpl.w("[Promotion::initialize] request failed")
            }
            else -> {
                LoggerImpl.i("[Promotion::initialize] success")

                // Only the first entry is read, and an empty list is skipped.
                // The offerwall state is stored in its string form.
                if (info.isNotEmpty() && info[0].typeWebView == Promotion.PromotionWebviewType.OFFERWALL.value){
                    Property.INSTANCE.setValue(PromotionKeys.OFFERWALL_STATE, info[0].state.toString())
                    Property.INSTANCE.writeProperties()
                }
            }
        }
    }
}
