/*
 * Subscription counterpart of the restore product-info listener. A successful product info fetch
 * leads to the selected market's restore call with the wrapped listener. A failed fetch finishes
 * the restore with IAPV4EmptyProductList and no receipts.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class RestoreSubscriptionProductInfoListener(
    private val listener: IAPV4.IAPV4RestoreListener
) : IAPV4.IAPV4ProductInfoListener {
    override fun onIAPV4ProductInfo(
        result: ResultAPI, iapV4ProductList: ArrayList<IAPV4.IAPV4Product>?, balance: Int
    ) {
        if (result.isSuccess) {
            LoggerImpl.w("[HiveIAP] restoreSubscription internal getProductInfo() success. try restore.")
            (IapV4Impl.markets[IapV4Impl.selectedMarket] as BaseMarketAPI).restore(listener)
        } else {
            LoggerImpl.w(
                "[HiveIAP] restoreSubscription product list is empty. plz try getProductInfo() first. : $result"
            )
            // The log and the listener get different texts: the log says restoreSubscription,
            // while the result says restore. Both end with the fetch result.
            IapV4Impl.onRestoreFinish(
                ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.IAPV4EmptyProductList,
                    "[HiveIAP] restore product list is empty. plz try getProductInfo() first. : $result"
                ), null, listener
            )
        }
    }
}
