/*
 * Reacts to the news screen's buttons. A banner tap sends a click log for that banner's pid.
 * Closing clears the shared showing flag and reports CLOSED to the held promotion listener.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.promotion.ui.news.BannerList
import com.galvivo.promotion.ui.news.NewsV2Activity

import kotlin.jvm.internal.Ref

class BannerClickListener(
    private val showPromotionListener: Ref.ObjectRef<Promotion.PromotionViewListener?>
) : NewsV2Activity.ButtonClickedListener {
    override fun onBanner(banner: BannerList.Banner) {
        PromotionNetwork.newsLogClickAPI(banner.pid, NewsLogClickCallback)
    }

    override fun onClose() {
        PromotionImpl.mShowingPromotion.set(false)
        showPromotionListener.element?.let {
            it?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
            // Clearing the shared reference means a later close reports nothing more.
            showPromotionListener.element = null
        }
    }
}
