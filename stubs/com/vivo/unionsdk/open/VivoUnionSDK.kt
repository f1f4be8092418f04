// Stand-in for the vivo union SDK (not served by any registry). There is no vivo store on this
// device: every payment fails, no order is ever unfinished, so nothing is ever paid.
package com.vivo.unionsdk.open

import android.content.Context

object VivoUnionSDK {
    const val PAY_FAILURE = -100
    private var missOrderEventHandler: MissOrderEventHandler? = null

    @JvmStatic fun registerMissOrderEventHandler(context: Context, handler: MissOrderEventHandler) {
        missOrderEventHandler = handler
    }

    @JvmStatic fun queryMissOrderResult(openId: String?) {
        missOrderEventHandler?.process(emptyList<OrderResultInfo>())
    }

    @JvmStatic fun payV2(context: Context, payInfo: VivoPayInfo, callback: VivoPayCallback) =
        callback.onVivoPayResult(PAY_FAILURE, OrderResultInfo(null, payInfo.cpOrderNo ?: ""))

    @JvmStatic fun reportOrderComplete(transNoList: List<String?>, isReOrder: Boolean) {}
}
