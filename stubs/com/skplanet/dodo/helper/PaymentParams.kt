// Stand-in for the older ONE store IAP plugin (a vendor jar, in no registry): a payment request.
package com.skplanet.dodo.helper

class PaymentParams private constructor(val appId: String?, val productId: String, val tid: String?, val gameUserId: String?) {
    class Builder(private val appId: String?, private val productId: String) {
        private var tid: String? = null
        private var gameUserId: String? = null
        fun addTid(tid: String) = apply { this.tid = tid }
        fun addGameUserId(id: String?) = apply { gameUserId = id }
        fun build() = PaymentParams(appId, productId, tid, gameUserId)
    }
}
