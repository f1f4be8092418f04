package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.NewsLogOpenBanner

/**
 * @brief 프로모션 이미지 배너 노출 로그 응답을 받지만 아무것도 하지 않는 콜백
 */
object OpenBannerLogCallback : (NewsLogOpenBanner) -> Unit {
    /**
     * The open-banner log response is ignored, whether it succeeded or failed.
     */
    override fun invoke(param: NewsLogOpenBanner) {
    }
}
