// Stand-in for the OPPO game SDK (not served by any registry): a payment order.
package com.nearme.game.sdk.common.model.biz

class PayInfo(val order: String, val attach: String, val amount: Int) {
    var productDesc: String? = null
    var productName: String? = null
    var callbackUrl: String? = null
}
