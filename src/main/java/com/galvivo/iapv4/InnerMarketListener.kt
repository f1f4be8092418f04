/*
 * Gathers initialization callbacks from the markets being connected and reports one combined
 * result once the number of responses equals responseMarketList.size. Each callback is counted,
 * and its first market id is kept on success. A OneStore sign-in response is forwarded to the
 * caller immediately instead. The final step runs on the handler: it sets IapV4Impl.isInitialized,
 * and it sets selectedMarket when exactly one market succeeded. It then notifies the caller and
 * starts IapV4LogSender.
 */
package com.galvivo.iapv4

import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class InnerMarketListener(
    private val listener: IAPV4.IAPV4MarketInfoListener,
    private val responseMarketList: ArrayList<IapV4Impl.IAPV4Market>,
    private val handler: Handler,
) : IAPV4.IAPV4MarketInfoListener {
    /**
     * Counts every response, failed ones included, so completion can be compared with
     * responseMarketList.size.
     */
    var initializedMarketCount = 0
    var marketIds = ArrayList<IAPV4.IAPV4Type>()

    /**
     * Synchronized so that concurrent callbacks cannot lose an increment or an added id.
     */
    @Synchronized
    override fun onIAPV4MarketInfo(result: ResultAPI, apiMarketIds: ArrayList<IAPV4.IAPV4Type>?) {

        LoggerImpl.i("[HiveIAP] onMarketListener: $result, market: $apiMarketIds")

        initializedMarketCount++

        if (result.isSuccess() && apiMarketIds != null) {
            marketIds.add(apiMarketIds[0])
        }

        // This case returns before the completion check, after the count was already raised.
        if (result.getErrorCode() == -8 && result.getCode() == ResultAPI.Code.IAPV4OneStoreNeedSignIn) {
            LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: need Onestore SignIn")
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4OneStoreNeedSignIn,
                    "[HiveIAP] ResponseMarket need Onestore login"
                ), null
            )
            return
        }

        if (initializedMarketCount == responseMarketList.size) {

            handler.post {

                val responseMarkets = ArrayList<IAPV4.IAPV4Type>(marketIds.size)

                // Example: three markets are requested and two succeed. The third callback
                // triggers this block, marketIds holds two ids, and the else branch copies both.
                // selectedMarket is left unchanged for the caller to choose.
                when (marketIds.size) {
                    0 -> {
                        IapV4Impl.isInitialized = false
                        LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: market initialize error")
                        listener.onIAPV4MarketInfo(
                            ResultAPI(
                                -5,
                                ResultAPI.Code.IAPV4FailMarketConnect,
                                "[HiveIAP] ResponseMarket market initialize error"
                            ), null
                        )
                        return@post
                    }
                    1 -> {
                        IapV4Impl.selectedMarket = marketIds[0].value
                        responseMarkets.add(0, marketIds[0])
                    }
                    else -> {
                        var i = 0
                        for (market in marketIds) {
                            responseMarkets.add(i++, market)
                        }
                    }
                }

                IapV4Impl.isInitialized = true

                LoggerImpl.d(
                    "[HiveIAP] onMarketListener: initialize response: success" +
                        if (responseMarkets.size == 1) ", market: " + IapV4Impl.selectedMarket else ""
                )
                listener.onIAPV4MarketInfo(ResultAPI(0, ResultAPI.Code.Success, "success"), responseMarkets)


                IapV4LogSender.doWork()
            }
        }
    }
}
