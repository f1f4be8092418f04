/*
 * Resumes a product info request after market selection. On success it fetches from the now
 * selected market; otherwise it passes the selection result to the listener with no products. Both
 * paths are posted to the handler.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class ProductInfoMarketInfoListener(
    private val handler: Handler,
    private val listener: IAPV4.IAPV4ProductInfoListener,
) : IAPV4.IAPV4MarketInfoListener {

    companion object {
        private fun fetchProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
            // Reads selectedMarket when the post runs, so the fetch uses whatever market the
            // selection stored.
            IapV4Impl.markets[IapV4Impl.selectedMarket].getProductInfo(listener)
        }

        private fun notifyProductInfo(listener: IAPV4.IAPV4ProductInfoListener, result: ResultAPI) {
            listener.onIAPV4ProductInfo(result, null, 0)
        }
    }

    override fun onIAPV4MarketInfo(result: ResultAPI, market: ArrayList<IAPV4.IAPV4Type>?) {
        if (result.isSuccess()) {
            handler.post { fetchProductInfo(listener) }
        } else {
            LoggerImpl.e("[HiveIAP] getProductInfo showMarketSelection failed")
            handler.post { notifyProductInfo(listener, result) }
        }
    }

}
