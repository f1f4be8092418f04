// Stand-in for the Xiaomi game center SDK (not served by any registry): the payment result.
package com.xiaomi.gamecenter.sdk

interface OnPayProcessListener {
    fun finishPayProcess(resultCode: Int)
}
