/*
 * Provides a market implementation that rejects every operation. Each override logs a warning and
 * immediately calls its listener with NOT_SUPPORTED and IAPV4NotSupportedMarket. Data arguments
 * are null or 0, except that the pid or pid list passed in is echoed back to the caller. No state
 * is kept, so the methods can be called in any order.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

import java.util.ArrayList

internal object NotSupportMarket : BaseMarketAPI() {
    override fun marketConnect(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket initialize")
        listener.onIAPV4MarketInfo(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null
        )
    }

    /**
     * The trailing 0 is passed as the listener's third argument alongside the null product list.
     */
    override fun getProductInfo(listener: IAPV4.IAPV4ProductInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket shopInfo")
        listener.onIAPV4ProductInfo(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null, 0
        )
    }

    override fun getBalanceInfo(listener: IAPV4.IAPV4BalanceInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket balance")
        listener.onIAPV4Balance(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), 0
        )
    }

    /**
     * The given marketPid is returned unchanged, so the caller can match the failure to its
     * request.
     */
    override fun transactionFinish(marketPid: String, listener: IAPV4.IAPV4TransactionFinishListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket transactionFinish")
        listener.onIAPV4TransactionFinish(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), marketPid
        )
    }

    /**
     * The listener gets one result per pid, in the same order; for example, three pids give three
     * results. An empty pid list still produces a single result, so the results list is never
     * empty and its size can differ from the pid list.
     */
    override fun transactionMultiFinish(
        marketPidList: ArrayList<String>,
        listener: IAPV4.IAPV4TransactionMultiFinishListener
    ) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket transactionMultiFinish")
        val results = ArrayList<ResultAPI>()
        if (marketPidList.isNotEmpty()) {
            for (i in 0 until marketPidList.size) {
                results.add(
                    ResultAPI(
                        ResultAPI.NOT_SUPPORTED,
                        ResultAPI.Code.IAPV4NotSupportedMarket,
                        "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
                    )
                )
            }
        } else {
            results.add(
                ResultAPI(
                    ResultAPI.NOT_SUPPORTED,
                    ResultAPI.Code.IAPV4NotSupportedMarket,
                    "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
                )
            )
        }

        listener.onIAPV4TransactionMultiFinish(results, marketPidList)
    }

    /**
     * iapPayload is ignored, and the purchase result is always null.
     */
    override fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4.IAPV4PurchaseListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket purchase")
        listener.onIAPV4Purchase(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null
        )
    }

    override fun restore(listener: IAPV4.IAPV4RestoreListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket restore")
        listener.onIAPV4Restore(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null
        )
    }

    /**
     * This reports through the balance listener with a balance of 0, the same as getBalanceInfo.
     */
    override fun showCharge(listener: IAPV4.IAPV4BalanceInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket showCharge")
        listener.onIAPV4Balance(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), 0
        )
    }

    /**
     * This reports through the market info listener with no market data, the same as
     * marketConnect.
     */
    override fun showMarketSelection(listener: IAPV4.IAPV4MarketInfoListener) {
        LoggerImpl.w("[HiveIAP] NotSupportMarket showPayment")
        listener.onIAPV4MarketInfo(
            ResultAPI(
                ResultAPI.NOT_SUPPORTED,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ), null
        )
    }
}
