/*
 * Reports the more-games exit log request's outcome only to the logger: a warning if the response
 * failed, an info line otherwise.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.MoreGamesClick
import com.galvivo.logger.LoggerImpl

internal object LogExitCallback : (MoreGamesClick) -> Unit {
    override fun invoke(moreGamesClick: MoreGamesClick) {
        if (moreGamesClick.response.isFailure()) {
            LoggerImpl.w("[Promotion::logExit] request failed")
        } else {
            LoggerImpl.i("[Promotion::logExit] success")
        }
    }
}
