/*
 * Provides URL, hex and Base64 conversions for strings and byte arrays; every conversion except
 * toHexString catches exceptions, logs a warning and returns null, so callers must check for null
 * rather than catch.
 */
package com.galvivo.core

import android.util.Base64
import java.net.URLDecoder
import java.net.URLEncoder

object StringUtil {

    /** Nullable String이 비었거나 빈스트링으로 구성됬는지 확인합니다. */
    fun isEmptyString(value: String?): Boolean {
        return value.isNullOrBlank()
    }


    /** 문자열 URL 디코딩 */
    fun urlDecode(value: String?): String? {
        // A null value or a malformed escape such as a lone '%' makes decode throw, which becomes
        // null here.
        return try {
            URLDecoder.decode(value, Charsets.UTF_8.name())
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] urlDecode() e: $e", Logger.LogType.Warning)
            null
        }
    }

    /** 문자열 URL 인코딩 */
    fun urlEncode(value: String?): String? {
        // URLEncoder uses form encoding, so a space becomes '+' rather than '%20'.
        return try {
            URLEncoder.encode(value, Charsets.UTF_8.name())
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] urlEncode() e: $e", Logger.LogType.Warning)
            null
        }
    }

    fun String.toHexByteArray(): ByteArray?{
        try {
            // Each two-character chunk becomes one byte, e.g. "ab0c" gives 0xAB, 0x0C; an odd
            // length leaves a one-digit last chunk, and any non-hex character throws and yields
            // null.
            return this.chunked(2).map {
                it.uppercase().toInt(16).toByte()
            }.toByteArray()
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] toHexByteArray() e: $e", Logger.LogType.Warning)
            return null
        }
    }

    /**
     * The JvmName renames keep these wrappers from clashing with the extension functions below,
     * which compile to the same JVM signatures.
     */
    @JvmName("hexString") fun toHexString(bytes: ByteArray) = bytes.toHexString()
    @JvmName("base64Encode") fun toBase64Encode(bytes: ByteArray, base64Flag: Int = Base64.NO_WRAP) = bytes.toBase64Encode(base64Flag)
    @JvmName("base64Decode") fun toBase64Decode(bytes: ByteArray, base64Flag: Int = Base64.NO_WRAP) = bytes.toBase64Decode(base64Flag)
    @JvmName("hexByteArray") fun toHexByteArray(string: String) = string.toHexByteArray()

    /**
     * Masking with 0xff maps negative bytes to 0..255 so each byte prints as exactly two lowercase
     * digits, e.g. -1 gives "ff".
     */
    fun ByteArray.toHexString() = joinToString("") { "%02x".format(it.toInt() and 0xff) }

    fun ByteArray.toBase64Encode(base64Flag: Int = Base64.NO_WRAP): ByteArray? {
        try {
            return Base64.encode(this, base64Flag)
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] toBase64Encode() e: $e", Logger.LogType.Warning)
            return null
        }
    }

    fun ByteArray.toBase64Decode(base64Flag: Int = Base64.NO_WRAP): ByteArray? {
        try {
            return Base64.decode(this, base64Flag)
        } catch (e: Exception) {
            Logger.coreLog("[StringUtil] toBase64Decode() e: $e", Logger.LogType.Warning)
            return null
        }
    }

}
