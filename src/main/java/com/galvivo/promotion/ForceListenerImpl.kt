/*
 * Bridges forced-display state to PromotionImpl. Reads use the constructor's view type and ignore
 * key, while clicks clear the showing flag and save under key.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.promotion.ui.news.NewsV2Activity

class ForceListenerImpl(
    private val promotionViewType: Promotion.PromotionViewType
) : NewsV2Activity.ForceListener {
    override fun getSavedForceTime(key: String): String {
        return PromotionImpl.getForceTime(promotionViewType) ?: ""
    }

    override fun onClickedForceButton(key: String) {
        PromotionImpl.mShowingPromotion.set(false)
        PromotionImpl.saveForceTime(key)
    }
}
