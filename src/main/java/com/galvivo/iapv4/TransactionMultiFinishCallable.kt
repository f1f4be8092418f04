/*
 * Finishes several market transactions one after another on the market chosen by
 * IapV4Impl.selectedMarket and reports all results at once. For each ID, call() starts
 * transactionFinish and blocks on a latch until that callback fires. Results and IDs are appended
 * in that order and handed to the listener after the last ID.
 */
package com.galvivo.iapv4

import com.galvivo.IAPV4
import com.galvivo.ResultAPI
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

internal class TransactionMultiFinishCallable(private val marketPidList: ArrayList<String>, private val listener: IAPV4.IAPV4TransactionMultiFinishListener) : Callable<Unit> {
    var resultAPIList: ArrayList<ResultAPI>
    var resultMarketPidList: ArrayList<String>

    override fun call() {
        for (marketPid in marketPidList) {
            val latch = CountDownLatch(1)
            (IapV4Impl.markets[IapV4Impl.selectedMarket] as BaseMarketAPI).transactionFinish(marketPid,
                object: IAPV4.IAPV4TransactionFinishListener {
                    override fun onIAPV4TransactionFinish(resultAPI: ResultAPI?, marketPid: String?) {
                        resultAPIList.add(resultAPI!!)
                        resultMarketPidList.add(marketPid!!)
                        latch.countDown()
                    }
                }
            )
            try {
                latch.await()
            } catch (e: Exception) {
                // An interrupted wait records a response-error result and moves on to the next ID.
                resultAPIList.add(ResultAPI(-8, ResultAPI.Code.IAPV4ResponseError))
            }
        }
        listener.onIAPV4TransactionMultiFinish(resultAPIList, resultMarketPidList)
    }

    init {
        resultAPIList = ArrayList()
        resultMarketPidList = ArrayList()
    }
}
