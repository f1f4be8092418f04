/*
 * Resumes a subscription product info request after market selection. On success it asks the now
 * selected market for subscription products. Otherwise it forwards the failing result with a null
 * list and a zero count. Both paths run through the handler.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class SubscriptionProductInfoMarketInfoListener(
    private val handler: Handler,
    private val listener: IAPV4.IAPV4ProductInfoListener,
) : IAPV4.IAPV4MarketInfoListener {

    companion object {
        private fun fetchSubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
            IapV4Impl.markets[IapV4Impl.selectedMarket].getSubscriptionProductInfo(listener)
        }

        private fun notifySubscriptionProductInfo(listener: IAPV4.IAPV4ProductInfoListener, result: ResultAPI) {
            // Reports the selection failure through the product callback, with no products and a
            // zero count.
            listener.onIAPV4ProductInfo(result, null, 0)
        }
    }

    override fun onIAPV4MarketInfo(result: ResultAPI, market: ArrayList<IAPV4.IAPV4Type>?) {
        if (result.isSuccess()) {
            handler.post { fetchSubscriptionProductInfo(listener) }
        } else {
            LoggerImpl.e("[HiveIAP] getSubscriptionProductInfo showMarketSelection failed")
            handler.post { notifySubscriptionProductInfo(listener, result) }
        }
    }

}
