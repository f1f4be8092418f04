/*
 * Lists the two digest kinds WXPayUtil.generateSignature can sign with.
 */
package com.galvivo.iapv4.wechat

object WXPayConstants {
    enum class SignType { MD5, HMACSHA256 }
}
