/*
 * Finishes each market transaction in turn on the currently selected market, waiting for every
 * callback before starting the next. It collects results and returned pids in callback order, then
 * reports them together to the listener.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

internal class TransactionMultiFinishTask(
    private val marketPidList: ArrayList<String>,
    private val listener: IAPV4.IAPV4TransactionMultiFinishListener
) : Callable<Void?> {

    var resultAPIList: ArrayList<ResultAPI> = ArrayList()
    var resultMarketPidList: ArrayList<String> = ArrayList()

    override fun call(): Void? {
        for (marketPid: String in marketPidList) {
            // A new one-count latch per pid keeps the finishes sequential.
            val countDownLatch = CountDownLatch(1)

            IapV4Impl.markets[IapV4Impl.selectedMarket]!!.transactionFinish(marketPid, object : IAPV4.IAPV4TransactionFinishListener {
                override fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String?) {
                    resultAPIList.add(result)
                    // A null pid is stored as an empty string.
                    resultMarketPidList.add(marketPid ?: "")
                    countDownLatch.countDown()
                }
            })

            try {
                countDownLatch.await()
            } catch (e: Exception) {
                // An interrupted wait adds a failure result, then moves on.
                resultAPIList.add(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4ResponseError))
            }
        }

        // Called once after the loop; empty input yields two empty lists.
        listener.onIAPV4TransactionMultiFinish(resultAPIList, resultMarketPidList)

        return null
    }
}
