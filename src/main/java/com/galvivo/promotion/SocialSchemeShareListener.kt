/*
 * Receives the result of a promotion share and only logs it at info level.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class SocialSchemeShareListener : Promotion.PromotionShareListener {
    override fun onPromotionShare(result: ResultAPI) {
        LoggerImpl.i("[Promotion] handleHiveSocialScheme showUAShare(result: $result)")
    }
}
