/*
 * A market backend that refuses every operation: each method logs a warning and immediately
 * reports NOT_SUPPORTED with the IAPNotSupportedMarket code. Unlike internalShopInfo in the base
 * class, which posts to the main looper, these callbacks run synchronously on the caller's thread.
 * Null is passed for every shop, market, receipt and restore payload, and zero for every balance,
 * so listeners must accept those values.
 */
package com.galvivo.iapv2

import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal object IAPV2NotSupportMarket : IAPV2BaseMarketAPI() {

    override fun getBalanceInfo(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket balance")
        listener.onIAPBalance(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPNotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), 0
        )
    }

    /**
     * locationCode is ignored and nothing is added to shopHashMap, so later getProductInfo and
     * getProductInfoByMarketPid calls find nothing.
     */
    override fun getShopInfo(locationCode: String, listener: IAP.IAPShopInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket shopInfo")
        listener.onIAPShopInfo(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPNotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null, 0
        )
    }

    /**
     * Nothing here sets isInitialized, so it stays false after initialize returns.
     */
    override fun initialize(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket initialize")
        listener.onIAPMarketInfo(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPNotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null
        )
    }

    /**
     * pid is ignored and no purchase is attempted.
     */
    override fun purchase(pid: String, listener: IAPV2Impl.InternalPurchaseListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket purchase")
        listener.onIAPPurchase(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPNotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null, null
        )
    }

    /**
     * All four payload slots of the restore callback are null.
     */
    override fun restore(listener: IAPV2Impl.InternalRestoreListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket restore")
        listener.onIAPRestore(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPNotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null, null, null, null
        )
    }

    override fun showCharge(listener: IAP.IAPBalanceInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket showCharge")
        listener.onIAPBalance(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPNotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), 0
        )
    }

    override fun showMarketSelection(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket showPayment")
        listener.onIAPMarketInfo(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPNotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null
        )
    }
}
