/*
 * Records that the companion request was sent whenever the init response is not a failure. A
 * failure only logs a warning.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Init
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

internal object SetAcquisitionAchievedCallback : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(response: Init, responseCode: Int, errResponseList: ArrayList<PromotionNetwork.WebViewInfo>) {
        if(response.response.isFailure) {
            LoggerImpl.w("[Promotion::apiInit] request failed")
            return
        } else {
            LoggerImpl.i("[Promotion::apiInit] response success")
            // The flag key is stored with itself as the value, and writeProperties then persists
            // it.
            Property.INSTANCE.setValue(PromotionKeys.IS_COMPANION_SENDED, PromotionKeys.IS_COMPANION_SENDED)
            Property.INSTANCE.writeProperties()
        }
    }
}
