/*
 * Runs restore as a follow-up to a product info fetch. If the fetch succeeds, the selected market
 * restores purchases for the wrapped restore listener. Otherwise the restore ends at once with an
 * empty-product-list failure.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class RestoreProductInfoListener(
    private val listener: IAPV4.IAPV4RestoreListener
) : IAPV4.IAPV4ProductInfoListener {
    override fun onIAPV4ProductInfo(
        result: ResultAPI, iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?, balance: Int
    ) {
        // Only the fetch result decides the branch. The returned product list and balance are
        // never read, so a successful fetch that returns an empty list still goes on to restore.
        if (result.isSuccess) {
            LoggerImpl.w("[HiveIAP] restore internal getProductInfo() success. try restore.")
            (IapV4Impl.markets[IapV4Impl.selectedMarket] as BaseMarketAPI).restore(listener)
        } else {
            val message =
                "[HiveIAP] restore product list is empty. plz try getProductInfo() first. : $result"
            LoggerImpl.w(message)
            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4EmptyProductList,
                    message
                ), null, listener
            )
        }
    }
}
