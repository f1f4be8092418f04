/*
 * Requests subscription product information from the chosen market and passes the caller's
 * listener along, running an internal marketConnect first if IapV4Impl reports it is not
 * initialized. run waits on that connect inside a cancellable suspension and reports an
 * IAPV4NeedMarketConnect failure on the main dispatcher if it fails. When no market is selected
 * (selectedMarket zero), showMarketSelection is shown. On success, the subscription request is
 * posted to the handler, and on failure the selection result goes back to the listener. Otherwise
 * the selected market is queried directly.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class GetSubscriptionProductInfoTask(
    private val listener: IAPV4ProductInfoListener,
    private val handler: Handler
) {
    /**
     * Callers must invoke this from a coroutine, because it may suspend while the internal connect
     * finishes.
     */
    suspend fun run() {
        if (!IapV4Impl.isInitialized) {
            LoggerImpl.w("[HiveIAP] getSubscriptionProductInfo need market initialize. Try to internal marketConnect.")
            // The suspension resumes with the ResultAPI that marketConnect delivers, and that
            // value decides whether the request continues.
            val internalMarketConnectResult = suspendCancellableCoroutine<ResultAPI> { continuation ->
                IapV4Impl.marketConnect(object : IAPV4MarketInfoListener {
                    override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?) {
                        LoggerImpl.d("[HiveIAP] getSubscriptionProductInfo: internal marketConnect result: $result")
                        // This guards against resuming a cancelled or already resumed
                        // continuation, which would otherwise throw on a second callback.
                        if (continuation.isActive) {
                            continuation.resume(result)
                        }
                    }
                })
            }

            if (internalMarketConnectResult.isFailure) {
                // The failure callback is switched to the main dispatcher, unlike the selection
                // paths below, which post to the handler.
                withContext(Dispatchers.Main) {
                    listener.onIAPV4ProductInfo(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4NeedMarketConnect,
                            "[HiveIAP] getSubscriptionProductInfo need market initialize"
                        ),
                        null,
                        0
                    )
                }
                // Returning here means the listener gets exactly the need-connect failure and no
                // selection dialog is shown.
                return
            }
        }
        // 0 means no market has been selected yet
        if (IapV4Impl.selectedMarket == 0) {
            LoggerImpl.d("[HiveIAP] no selected market")
            val marketListener = object : IAPV4MarketInfoListener {
                override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?) {
                    if (result.isSuccess) {
                        handler.post {
                            // The market is looked up inside the posted block, so the index used
                            // is whatever selectedMarket holds when the handler runs it.
                            val market = IapV4Impl.markets[IapV4Impl.selectedMarket] as BaseMarketAPI
                            market.getSubscriptionProductInfo(listener)
                        }
                    } else {
                        LoggerImpl.e("[HiveIAP] getSubscriptionProductInfo showMarketSelection failed")
                        handler.post {
                            // The failed selection result is forwarded unchanged, with no product
                            // list and 0.
                            listener.onIAPV4ProductInfo(result, null, 0)
                        }
                    }
                }
            }
            IapV4Impl.showMarketSelection(marketListener)
        } else {
            val market = IapV4Impl.markets[IapV4Impl.selectedMarket] as BaseMarketAPI
            market.getSubscriptionProductInfo(listener)
        }
    }
}
