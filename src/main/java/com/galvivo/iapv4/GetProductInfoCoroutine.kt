/*
 * Fetches product info from a coroutine, and first runs an internal market connect when the module
 * is not yet initialized. A failed connect is reported to the listener on the main thread, and the
 * function then stops. Otherwise the request goes straight to the selected market, or goes through
 * a market selection whose listener performs the fetch afterwards.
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

internal suspend fun getProductInfoCoroutine(
    listener: IAPV4.IAPV4ProductInfoListener,
    handler: Handler,
) {
    if (!IapV4Impl.isInitialized) {
        LoggerImpl.w("[HiveIAP] getProductInfo need market initialize. Try to internal marketConnect.")

        // Suspends until marketConnect calls back. The isActive check keeps a late or repeated
        // callback from resuming a continuation that is cancelled or already resumed.
        val marketConnectResult = suspendCancellableCoroutine<ResultAPI> { cont ->
            IapV4Impl.marketConnect(object : IAPV4.IAPV4MarketInfoListener {
                override fun onIAPV4MarketInfo(result: ResultAPI, market: ArrayList<IAPV4.IAPV4Type>?) {
                    LoggerImpl.d("[HiveIAP] getProductInfo: internal marketConnect result: $result")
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
                        "[HiveIAP] getProductInfo need market initialize"
                    ), null, 0
                )
            }
            return
        }
    }

    // Zero means no market is chosen, so market selection is shown and
    // ProductInfoMarketInfoListener runs the fetch once it succeeds.
    if (IapV4Impl.selectedMarket == 0) {
        LoggerImpl.d("[HiveIAP] no selected market")

        IapV4Impl.showMarketSelection(ProductInfoMarketInfoListener(handler, listener))
    } else {
        IapV4Impl.markets[IapV4Impl.selectedMarket].getProductInfo(listener)
    }
}
