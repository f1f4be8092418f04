// Stand-in for the vivo union SDK (not served by any registry): the payment result.
package com.vivo.unionsdk.open

fun interface VivoPayCallback {
    fun onVivoPayResult(resultCode: Int, orderResultInfo: OrderResultInfo)
}
