// Stand-in for the vivo union SDK (not served by any registry): a payment order.
package com.vivo.unionsdk.open

class VivoPayInfo private constructor(val cpOrderNo: String?) {
    class Builder {
        private var cpOrderNo: String? = null
        fun setAppId(value: String?) = this
        fun setCpOrderNo(value: String?) = apply { cpOrderNo = value }
        fun setProductName(value: String?) = this
        fun setProductDesc(value: String?) = this
        fun setOrderAmount(value: String?) = this
        fun setNotifyUrl(value: String?) = this
        fun setExtInfo(value: String?) = this
        fun setVivoSignature(value: String?) = this
        fun setExtUid(value: String?) = this
        fun build() = VivoPayInfo(cpOrderNo)
    }
}
