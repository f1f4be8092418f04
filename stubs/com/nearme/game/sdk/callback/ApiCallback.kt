// Stand-in for the OPPO game SDK (not served by any registry): the payment callback.
package com.nearme.game.sdk.callback

interface ApiCallback {
    fun onSuccess(resultMsg: String)
    fun onFailure(resultMsg: String, resultCode: Int)
}
