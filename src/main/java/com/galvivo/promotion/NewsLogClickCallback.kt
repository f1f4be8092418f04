/*
 * Logs the news banner click response twice in each branch, once as a short message and once with
 * the whole response appended. isSuccess picks the branch.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.NewsLogClickBanner
import com.galvivo.logger.LoggerImpl

internal object NewsLogClickCallback : (NewsLogClickBanner) -> Unit {
    override fun invoke(it: NewsLogClickBanner) {
        if (it.response.isSuccess) {
            LoggerImpl.dR("[Promotion::newsLogClick] response success")
            LoggerImpl.dL("[Promotion::newsLogClick] response success : ${it.response}")
        } else {
            LoggerImpl.wR("[Promotion::newsLogClick] request failed")
            LoggerImpl.wL("[Promotion::newsLogClick] request failed : ${it.response}")
        }
    }
}
