// Stand-in for the older ONE store IAP plugin (a vendor jar, in no registry). There is no ONE
// store on this device: no request can be sent (no request id), so nothing is ever paid.
package com.skplanet.dodo

import android.content.Context
import com.skplanet.dodo.helper.PaymentParams

enum class ProcessType { FOREGROUND_IF_NEEDED, BACKGROUND_ONLY }

class IapResponse(private val content: String) {
    fun getContentLength(): Long = content.length.toLong()
    fun getContentToString(): String = content
}

class IapPlugin private constructor() {
    interface RequestCallback {
        fun onError(reqid: String, errcode: String, errmsg: String)
        fun onResponse(iapResponse: IapResponse?)
    }

    fun sendCommandProductInfo(callback: RequestCallback, processType: ProcessType, appId: String?): String? = null
    fun sendPaymentRequest(callback: RequestCallback, params: PaymentParams): String? = null
    fun exit() {}

    companion object {
        @JvmStatic fun getPlugin(context: Context, mode: String) = IapPlugin()
    }
}
