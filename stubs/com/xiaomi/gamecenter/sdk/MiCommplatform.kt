// Stand-in for the Xiaomi game center SDK (not served by any registry). There is no Xiaomi game
// center on this device: nobody is signed in and every payment fails, so nothing is ever paid.
package com.xiaomi.gamecenter.sdk

import android.app.Activity
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo

class MiCommplatform private constructor() {
    val miAccountInfo: MiAccountInfo? = null

    fun miUniPay(activity: Activity, buyInfo: MiBuyInfo, listener: OnPayProcessListener) =
        listener.finishPayProcess(PAY_FAILURE)

    companion object {
        const val PAY_FAILURE = -18004
        private val instance = MiCommplatform()
        @JvmStatic fun getInstance() = instance
        @JvmStatic fun isIsLoggedIn() = false
    }
}
