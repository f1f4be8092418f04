// Stand-in for the OPPO game SDK (not served by any registry). There is no OPPO game center on
// this device: every call fails, so nothing is ever paid.
package com.nearme.game.sdk

import android.content.Context
import com.nearme.game.sdk.callback.ApiCallback
import com.nearme.game.sdk.common.model.biz.PayInfo

class GameCenterSDK private constructor() {
    fun doPay(context: Context, payInfo: PayInfo, callback: ApiCallback) =
        callback.onFailure("OPPO game center not installed", NOT_INSTALLED)

    fun doGetTokenAndSsoid(callback: ApiCallback) =
        callback.onFailure("OPPO game center not installed", NOT_INSTALLED)

    companion object {
        const val NOT_INSTALLED = 1012
        private val instance = GameCenterSDK()
        @JvmStatic fun getInstance() = instance
    }
}
