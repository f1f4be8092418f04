package com.galvivo.iapv4.wechat

import java.security.MessageDigest
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Helpers of the WeChat pay request: nonce, time stamp and the request signature.
 */
object WXPayUtil {
    fun generateNonceStr(): String = UUID.randomUUID().toString().replace("-", "").substring(0, 32)

    /** Seconds since the epoch. */
    fun getCurrentTimestamp(): Long = System.currentTimeMillis() / 1000

    /**
     * Signs the non-blank params sorted by name as "k=v&...&key=<key>", upper-case hex of MD5 or
     * HMAC-SHA256 (keyed with key).
     */
    fun generateSignature(data: Map<String, String?>, key: String, signType: WXPayConstants.SignType): String {
        val text = data.keys.sorted().filter { it != "sign" && !data[it].isNullOrBlank() }
            .joinToString("&", postfix = "&key=$key") { "$it=${data[it]!!.trim()}" }
        val bytes = when (signType) {
            WXPayConstants.SignType.MD5 -> MessageDigest.getInstance("MD5").digest(text.toByteArray())
            WXPayConstants.SignType.HMACSHA256 -> Mac.getInstance("HmacSHA256").run {
                init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
                doFinal(text.toByteArray())
            }
        }
        return bytes.joinToString("") { "%02X".format(it) }
    }
}
