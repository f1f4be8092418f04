// Stand-in for the Xiaomi game center SDK (not served by any registry): a payment order.
package com.xiaomi.gamecenter.sdk.entry

class MiBuyInfo {
    var productCode: String? = null
    var count: Int = 0
    var cpOrderId: String? = null
}
