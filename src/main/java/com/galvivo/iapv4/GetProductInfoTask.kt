/*
 * Asks the currently selected market for product information and hands the caller's listener to
 * it, connecting to the market first when IapV4Impl is not yet initialized. run suspends until the
 * internal marketConnect callback fires and stops with an IAPV4NeedMarketConnect failure if that
 * connect fails. After a working connection, a selectedMarket of zero opens showMarketSelection,
 * and its outcome is relayed through the handler. Otherwise the matching entry of
 * IapV4Impl.markets takes the request straight away.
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

/**
 * The listener is passed to whichever path finishes the request, and the handler is used only
 * after market selection.
 */
internal class GetProductInfoTask(
    private val listener: IAPV4ProductInfoListener,
    private val handler: Handler
) {
    suspend fun run() {
        if (!IapV4Impl.isInitialized) {
            LoggerImpl.w("[HiveIAP] getProductInfo need market initialize. Try to internal marketConnect.")
            // Turns the callback-based marketConnect into a suspension, so the selected-market
            // check below runs only after the connect result is known.
            val internalMarketConnectResult = suspendCancellableCoroutine<ResultAPI> { continuation ->
                IapV4Impl.marketConnect(object : IAPV4MarketInfoListener {
                    override fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?) {
                        LoggerImpl.d("[HiveIAP] getProductInfo: internal marketConnect result: $result")
                        // A continuation may be resumed only once, so a repeated or late callback
                        // is ignored instead of throwing.
                        if (continuation.isActive) {
                            continuation.resume(result)
                        }
                    }
                })
            }
            if (internalMarketConnectResult.isFailure) {
                // This failure is delivered on the main dispatcher, whatever thread the connect
                // callback resumed on.
                withContext(Dispatchers.Main) {
                    listener.onIAPV4ProductInfo(
                        ResultAPI(
                            ResultAPI.RESPONSE_FAIL,
                            ResultAPI.Code.IAPV4NeedMarketConnect,
                            "[HiveIAP] getProductInfo need market initialize"
                        ),
                        null,
                        0
                    )
                }
                // Without this return, a failed connect would still go on to market selection.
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
                            // selectedMarket is read when the posted block runs, not when the
                            // listener was built.
                            val market = IapV4Impl.markets[IapV4Impl.selectedMarket] as BaseMarketAPI
                            market.getProductInfo(listener)
                        }
                    } else {
                        LoggerImpl.e("[HiveIAP] getProductInfo showMarketSelection failed")
                        handler.post {
                            listener.onIAPV4ProductInfo(result, null, 0)
                        }
                    }
                }
            }
            IapV4Impl.showMarketSelection(marketListener)
        } else {
            // A market is already chosen, so the request goes out without a thread hop and the
            // market calls the listener itself.
            val market = IapV4Impl.markets[IapV4Impl.selectedMarket] as BaseMarketAPI
            market.getProductInfo(listener)
        }
    }
}
