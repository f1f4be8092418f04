/*
 * Fetches subscription product info from a coroutine, and first runs an internal market connect if
 * the module is not initialized. A connect failure is delivered on the main thread and ends the
 * call. Otherwise the selected market is asked directly, or market selection is shown with a
 * listener that asks afterwards.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal suspend fun getSubscriptionProductInfoCoroutine(
    listener: IAPV4.IAPV4ProductInfoListener,
    handler: Handler,
) {
    if (!IapV4Impl.isInitialized) {
        LoggerImpl.w("[HiveIAP] getSubscriptionProductInfo need market initialize. Try to internal marketConnect.")

        // Bridges the marketConnect callback into this coroutine. The isActive guard prevents a
        // second resume, which would throw, and ignores a callback arriving after cancellation.
        val marketConnectResult = suspendCancellableCoroutine<ResultAPI> { cont ->
            IapV4Impl.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
                override fun onIAPV4MarketInfo(result: ResultAPI, market: ArrayList<IAPV4.IAPV4Type>?) {
                    LoggerImpl.d("[HiveIAP] getSubscriptionProductInfo: internal marketConnect result: $result")
                    if (cont.isActive) cont.resume(result)
                }
            })
        }

        if (marketConnectResult.isFailure()) {
            withContext(Dispatchers.Main) {
                listener.onIAPV4ProductInfo(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.IAPV4NeedMarketConnect,
                        "[HiveIAP] getSubscriptionProductInfo need market initialize"
                    ), null, 0
                )
            }
            return
        }
    }

    // With no market chosen (zero), the subscription fetch is deferred to
    // SubscriptionProductInfoMarketInfoListener after selection.
    if (IapV4Impl.selectedMarket == 0) {
        LoggerImpl.d("[HiveIAP] no selected market")

        IapV4Impl.showMarketSelection(SubscriptionProductInfoMarketInfoListener(handler, listener))
    } else {
        IapV4Impl.markets[IapV4Impl.selectedMarket].getSubscriptionProductInfo(listener)
    }
}
