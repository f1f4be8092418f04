/*
 * Function object that lets the dialog builder call PromotionImpl's post-data generator for a web
 * view and action.
 */
package com.galvivo.promotion

import com.galvivo.promotion.ui.PromotionView

internal object PromotionPostDataFunc : (PromotionView.WebViewInfo, String) -> String {
    override fun invoke(data: PromotionView.WebViewInfo, action: String): String {
        return PromotionImpl.generatePromotionViewPostData(data, action)
    }
}
