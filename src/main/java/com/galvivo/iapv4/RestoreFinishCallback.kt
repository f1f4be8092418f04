package com.galvivo.iapv4

import android.os.Handler
import android.os.Looper
import com.galvivo.IAPV4
import com.galvivo.ResultAPI

internal class RestoreFinishCallback(
    private val listener: IAPV4.IAPV4RestoreListener?,
    private val result: ResultAPI
) : (ArrayList<IAPV4.IAPV4Receipt>?) -> Unit {
    // Delivers the restored receipts on the main thread once the purchase log has been sent.
    override fun invoke(receipts: ArrayList<IAPV4.IAPV4Receipt>?) {
        Handler(Looper.getMainLooper()).post {
            // This forwards the receipts it was invoked with, which may be null, rather than a
            // stored value.
            listener?.onIAPV4Restore(result, receipts)
        }
    }
}
