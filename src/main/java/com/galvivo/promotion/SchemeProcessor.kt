/*
 * Hands each scheme to PromotionImpl and returns its Boolean result unchanged.
 */
package com.galvivo.promotion

import com.galvivo.core.Scheme

/**
 * @brief 스킴 처리하는 함수
 */
object SchemeProcessor : (Scheme) -> Boolean {
    override fun invoke(scheme: Scheme): Boolean {
        return PromotionImpl.processPromotionScheme(scheme)
    }
}
