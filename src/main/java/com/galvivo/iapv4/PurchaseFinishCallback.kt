package com.galvivo.iapv4

import android.os.Handler
import android.os.Looper
import com.galvivo.IAPV4
import com.galvivo.ResultAPI

internal class PurchaseFinishCallback(
    private val listener: IAPV4.IAPV4PurchaseListener?,
    private val result: ResultAPI,
    private val receipt: IAPV4.IAPV4Receipt?
) : (ArrayList<IAPV4.IAPV4Receipt>?) -> Unit {
    // Delivers the purchase result on the main thread once the purchase log has been sent.
    override fun invoke(receipts: ArrayList<IAPV4.IAPV4Receipt>?) {
        Handler(Looper.getMainLooper()).post {
            // The receipts passed in are ignored; the listener gets the single receipt captured at
            // construction, which may be null.
            listener?.onIAPV4Purchase(result, receipt)
        }
    }
}
