/*
 * After a successful download-info response, removes the stored deferred deeplink info and saves
 * the download info version. Failed responses change nothing.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Cpi

internal object RequestDownloadInfoCallback : (Cpi) -> Unit {
    override fun invoke(response: Cpi) {
        if(response.response.isSuccess) {
            PromotionImpl.removeDeferredDeeplinkInfo()
            PromotionImpl.saveDownloadInfoVersion()
        }
    }
}
